/*
 * Dialog listing payment options as clickable rows, with a cancel row. The dialog adds no click
 * handling of its own: each row does only what the listener set by the caller does, including
 * closing the dialog. The mYinlianLayout row is hidden as soon as the layout loads.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

import com.android.cheyooh.beijing.R;

public class PayDialog extends Dialog {

    private RelativeLayout mZhifubaoLayout;
    private RelativeLayout mYinlianLayout;
    private RelativeLayout mCancelLayout;


    public PayDialog(Context context) {
        super(context, R.style.custom_dialog_theme);
        init(context);
    }

    private void init(Context context) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);

        mZhifubaoLayout = (RelativeLayout) findViewById(R.id.layout_zhifubao);
        mYinlianLayout = (RelativeLayout) findViewById(R.id.layout_yinlian);
        // Hidden on creation, so a listener set through setYinlianClickListener cannot be reached
        // while the row stays hidden.
        mYinlianLayout.setVisibility(View.GONE);
        mCancelLayout = (RelativeLayout) findViewById(R.id.layout_cancel_pay);
    }

    public void setZhifubaoClickListener(View.OnClickListener onClickListener) {
        mZhifubaoLayout.setOnClickListener(onClickListener);
    }

    public void setYinlianClickListener(View.OnClickListener onClickListener) {
        mYinlianLayout.setOnClickListener(onClickListener);
    }

    public void setCancelClickListener(View.OnClickListener onClickListener) {
        mCancelLayout.setOnClickListener(onClickListener);
    }

}
