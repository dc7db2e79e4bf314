/*
 * Builds a titled EditText row from a layout and reports each finished text change to a
 * TextChangedListener, together with the integer tag given at construction. This lets one listener
 * serve many rows and tell them apart.
 */
package com.android.cheyooh.activity.usedcar;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

public class PublishCarSimpleEditInfo implements TextWatcher {
	
	private int mTag = -1000;
	
	private View mView;
	
	private TextChangedListener mlistener;
	
	private EditText mEditText;
	
	public PublishCarSimpleEditInfo(Context context, int titleStringResID, int tag, int inputType) {
		mTag = tag;
		// Inflated with no parent, so the caller must add getView() to its own container.
		mView = LayoutInflater.from(context).inflate(R.layout.publish_car_simple_edittext_layout, null);
		mEditText = (EditText) mView.findViewById(R.id.publish_car_simple_edittext);
		TextView titleTv = (TextView) mView.findViewById(R.id.publish_car_simple_edittext_title_tv);
		titleTv.setText(titleStringResID);
		mEditText.addTextChangedListener(this);
		mEditText.setInputType(inputType);
	}
	
	public View getView() {
		return mView;
	}
	
	public void setTextChangedListener(TextChangedListener listener) {
		mlistener = listener;
	}
	
	/**
	 * The tag argument tells the receiver which row changed.
	 */
	public static interface TextChangedListener {
		public void afterTextChanged(int tag, String text);
	}
	
	public EditText getEditText() {
		return mEditText;
	}
	
	public String getContentText() {
		return mEditText.getText().toString();
	}
	
	public void setHint(int stringResID) {
		mEditText.setHint(stringResID);
	}
	
	public void setSingleLine(boolean singleLine) {
		mEditText.setSingleLine(singleLine);
	}
	
	@Override
	public void afterTextChanged(Editable s) {
		// The listener is optional; any edits made before one is set are not reported.
		if (mlistener != null) {
			mlistener.afterTextChanged(mTag, s.toString());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

}
