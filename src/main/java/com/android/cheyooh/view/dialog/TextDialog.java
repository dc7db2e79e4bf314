/*
 * Builds a reusable alert-style dialog whose title bar, icon and three buttons start hidden and
 * are shown by chained calls that each return the same dialog. init runs from the constructor, so
 * every setter can assume the views are already looked up. Each button starts with a shared
 * listener that only dismisses the dialog, and passing a listener to a showButton call replaces it
 * for that button. Directional pad keys are swallowed in dispatchKeyEvent, while all other keys
 * keep the normal handling.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;

public class TextDialog extends Dialog {
    
    public static final int TYPE_ERROR    = 1;  // 错误提示
    public static final int TYPE_OK       = 2;  // 成功提示
    public static final int TYPE_INFO     = 3;  // 普通提示
    public static final int TYPE_QUESTION = 4;  // 疑问提示
    
    private RelativeLayout mTitleLayout;
    private LinearLayout mButtonLayout;
    private TextView mTitle_tv;
    private ImageView mIcon_iv;
    private TextView mContent_tv;
    private Button mButton1, mButton2, mButton3;
    
    public TextDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        init();
    }
    
    /**
     * Public, but also called from the constructor. requestWindowFeature has to run before
     * setContentView or the platform rejects the feature request, and every findViewById below
     * depends on the layout already being set.
     */
    public void init() {
        // 不显示标题栏
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置窗口布局
        this.setContentView(R.layout.text_dialog);
        this.mTitleLayout = (RelativeLayout) this.findViewById(R.id.text_dialog_title_layout);
        this.mButtonLayout = (LinearLayout) this.findViewById(R.id.text_dialog_button_layout);
        this.mTitle_tv = (TextView) this.findViewById(R.id.text_dialog_title_tv);
        this.mIcon_iv  = (ImageView) this.findViewById(R.id.text_dialog_icon_iv);
        this.mContent_tv = (TextView) this.findViewById(R.id.text_dialog_content_tv);
        this.mButton1 = (Button) this.findViewById(R.id.text_dialog_button1);
        this.mButton2 = (Button) this.findViewById(R.id.text_dialog_button2);
        this.mButton3 = (Button) this.findViewById(R.id.text_dialog_button3);
        
        // 默认值
        this.mTitleLayout.setVisibility(View.GONE);
        // Everything optional starts GONE, so a dialog with only content shows no empty title bar
        // or button row. The show methods turn both the child view and its container back on.
        this.mTitle_tv.setVisibility(View.GONE);
        this.mButtonLayout.setVisibility(View.GONE);
        this.mButton1.setVisibility(View.GONE);
        this.mButton2.setVisibility(View.GONE);
        this.mButton3.setVisibility(View.GONE);
        this.mIcon_iv.setVisibility(View.GONE);
        
        // 绑定监听器
        ClickListener listener = new ClickListener();
        // One shared instance is attached to all three buttons. A button keeps it, and so closes
        // the dialog on click, unless a non-null listener is later passed for that button.
        this.mButton1.setOnClickListener(listener);
        this.mButton2.setOnClickListener(listener);
        this.mButton3.setOnClickListener(listener);
    }
    
    public TextDialog showTitle(String title) {
        // A null or empty title leaves the title bar hidden, unlike the resource-id overload
        // below, which always shows it.
        if (title == null || "".equals(title)) {
            return this;
        }
        this.mTitle_tv.setText(title);
        this.mTitle_tv.setVisibility(View.VISIBLE);
        this.mTitleLayout.setVisibility(View.VISIBLE);
        return this;
    }
    
    public TextDialog showTitle(int resId) {
        this.mTitle_tv.setText(resId);
        this.mTitle_tv.setVisibility(View.VISIBLE);
        this.mTitleLayout.setVisibility(View.VISIBLE);
        return this;
    }
    
    public TextDialog setContent(String content) {
        // Null or empty content is ignored, so whatever text the layout or an earlier call set
        // stays in place.
        if (content == null || "".equals(content)) {
            return this;
        }
        this.mContent_tv.setText(content);
        return this;
    }
    
    public void setContentTextBg(int resourId) {
        this.mContent_tv.setTextColor(getContext().getResources().getColor(resourId));
    }
    
    public TextDialog setContent(int resId) {
        this.mContent_tv.setText(resId);
        return this;
    }
    
    public TextDialog setContentGravity(int gravity) {
        this.mContent_tv.setGravity(gravity);
        return this;
    }
    
    public TextDialog setLayoutPadding(int left, int top, int right, int bottom) {
        // Looked up on each call rather than cached in a field; the values go to setPadding, so
        // they are pixels.
        RelativeLayout contentLayout = (RelativeLayout) this.findViewById(R.id.text_dialog_content_layout);
        contentLayout.setPadding(left, top, right, bottom);
        return this;
    }
    
    public TextDialog showCustomIcon(int imageResId) {
        this.mIcon_iv.setImageResource(imageResId);
        this.mIcon_iv.setVisibility(View.VISIBLE);
        return this;
    }
    
    public TextDialog showHintIcon(int type) {
        this.mIcon_iv.setVisibility(View.VISIBLE);
        this.mIcon_iv.setVisibility(View.GONE);
        return this;
    }
    
    public TextDialog showButton1(String text, View.OnClickListener listener) {
        this.mButtonLayout.setVisibility(View.VISIBLE);
        // Null or empty text keeps the label the layout defines.
        if (text != null && !"".equals(text)) {
            this.mButton1.setText(text);
        }
        // A custom listener replaces the default dismiss listener, so it must close the dialog
        // itself if that is wanted. A null listener keeps whatever was attached before.
        if (listener != null) {
            this.mButton1.setOnClickListener(listener);
        }
        this.mButton1.setVisibility(View.VISIBLE);
        return this;
    }
    
    public TextDialog showButton2(String text, View.OnClickListener listener) {
        this.mButtonLayout.setVisibility(View.VISIBLE);
        if (text != null && !"".equals(text)) {
            this.mButton3.setText(text);
        }
        if (listener != null) {
            this.mButton3.setOnClickListener(listener);
        }
        this.mButton3.setVisibility(View.VISIBLE);
        return this;
    }
    
    public TextDialog showButton3(String text, View.OnClickListener listener) {
        this.mButtonLayout.setVisibility(View.VISIBLE);
        if (text != null && !"".equals(text)) {
            this.mButton2.setText(text);
        }
        if (listener != null) {
            this.mButton2.setOnClickListener(listener);
        }
        this.mButton2.setVisibility(View.VISIBLE);
        return this;
    }
    
    private class ClickListener implements View.OnClickListener {
        public void onClick(View v) {
            // Default action for any button not given its own listener.
            dismiss();
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Returning true marks these directional keys as consumed, so focus cannot move between
        // buttons and the centre key cannot click them. Keys such as back fall through to the
        // normal handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_DOWN
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_UP
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_LEFT
                || event.getKeyCode() == KeyEvent.KEYCODE_DPAD_RIGHT) {
            return true;    
        }
        return super.dispatchKeyEvent(event);
    }
}
