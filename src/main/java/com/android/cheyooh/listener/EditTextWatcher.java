/*
 * Restyles a comment box's send button after each edit: highlighted background and text colour
 * when the box holds text, the plain style when it is empty. It also keeps the box at no more than
 * 500 characters.
 */
package com.android.cheyooh.listener;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

public class EditTextWatcher implements TextWatcher {
	private Context mContext;
	private EditText mCommontEditText;
	private TextView mSendTv;

	public EditTextWatcher(Context context, EditText editText, TextView sendTv) {
		mContext = context;
		mCommontEditText = editText;
		mSendTv = sendTv;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		String text = mCommontEditText.getText().toString();
		int commentLength = text.length();

		if(commentLength > 0) {
			mSendTv.setBackgroundResource(R.drawable.comment_send_bg);
			mSendTv.setTextColor(mContext.getResources().getColor(R.color.list_item_txt_color_normal));
		} else {
			mSendTv.setBackgroundResource(R.drawable.comment_send_bg_normal);
			mSendTv.setTextColor(mContext.getResources().getColor(R.color.color_828282));
		}
		
		// Truncating calls setText, which runs this method again with exactly 500 characters. The
		// == 500 branch then puts the cursor at the end. For example, a paste that makes 520
		// characters is cut to the first 500.
		if(commentLength > 500) {
			mCommontEditText.setSelection(500);
			mCommontEditText.setText(text.subSequence(0, 500));
		} else if(commentLength == 500) {
			mCommontEditText.setSelection(500);
		}
	}
}
