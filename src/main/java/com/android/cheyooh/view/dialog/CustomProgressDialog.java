/*
 * Builds a no-title dialog from custom_progress_layout and keeps its title text, bar, percent text
 * and cancel button. Callers push progress with setProgress and may show the cancel button with
 * their own listener. The static showProgress does not use this class; it opens a standard
 * ProgressDialog instead.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

/**
 * A dialog with a title, a bar and the percent done, e.g. of a download; its cancel button shows
 * only once showCancelButton gives it a listener.
 */
public class CustomProgressDialog extends Dialog {

    private TextView mTitleTv;
    private ProgressBar mProgressBar;
    private TextView mProgressTv;
    private Button mCancelBtn;

    public CustomProgressDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.custom_progress_layout);
        mTitleTv = (TextView) findViewById(R.id.custom_progress_title_tv);
        mProgressBar = (ProgressBar) findViewById(R.id.custom_progress_bar);
        mProgressTv = (TextView) findViewById(R.id.custom_progress_tv);
        mCancelBtn = (Button) findViewById(R.id.custom_progress_btn);
        // With a maximum of 100, the percent given to setProgress maps straight onto the bar; the
        // dialog starts at 0 with the text 0%.
        mProgressBar.setMax(100);
        setProgress(0);
        mCancelBtn.setVisibility(View.GONE);
    }

    /**
     * A plain waiting dialog with a message, shown at once.
     */
    public static ProgressDialog showProgress(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable) {
        return ProgressDialog.show(context, title, message, indeterminate, cancelable);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Overrides Dialog.setTitle so the text lands in the layout's own title view, because the
        // window title is turned off.
        mTitleTv.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        mTitleTv.setText(titleId);
    }

    /**
     * @param percent 0 to 100
     */
    public void setProgress(int percent) {
        mProgressBar.setProgress(percent);
        // The label uses the same number, so 42 shows as 42%. Values outside 0 to 100 show as
        // given in the text, while the bar clamps them.
        mProgressTv.setText(percent + "%");
    }

    public void showCancelButton(View.OnClickListener listener) {
        // The listener alone decides what cancel does; nothing here dismisses the dialog.
        mCancelBtn.setOnClickListener(listener);
        mCancelBtn.setVisibility(View.VISIBLE);
    }
}
