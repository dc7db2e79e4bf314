package com.android.cheyooh.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * An edit text that tells its listener when the user closes the soft keyboard with back, so the
 * screen can fold its input bar away.
 */
public class CommentEditText extends EditText {
    private InputMethodHideListener mInputMethodHideListener;

    public CommentEditText(Context context) {
        super(context);
    }

    public CommentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setInputMethodHideListener(InputMethodHideListener listener) {
        mInputMethodHideListener = listener;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key-up of back calls the listener, so one press reports once, not on both down
        // and up. onKeyPreIme sees the key before the keyboard takes it, which is how the press is
        // caught while the keyboard is open.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && mInputMethodHideListener != null) {
            mInputMethodHideListener.hideInputMethod();
        }
        // The press still goes on to super. This view only watches it and does not consume it.
        return super.onKeyPreIme(keyCode, event);
    }

    public interface InputMethodHideListener {
        void hideInputMethod();
    }
}
