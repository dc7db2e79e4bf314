/*
 * Dialog that asks the user to re-enter vehicle parameters after a request was rejected. From the
 * ParamErrorResultData it shows the reason text, and shows each of four input sections (vin, vfn,
 * rn, owner) only when the data's rule has that rule, prefilled with the earlier value and a hint.
 * Callers attach confirm and cancel listeners, then read the edited values back through the text
 * getters.
 */
package com.android.cheyooh.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.resultdata.ParamErrorResultData;

public class ParamErrorDialog extends Dialog {
    private EditText mVinEdt;
    private EditText mVfnEdt;
    private EditText mRnEdt;
    private EditText mOwnerEdt;
    private Button mBtn1;
    private Button mBtn2;
    private ParamErrorResultData mData;

    public ParamErrorDialog(Context context, ParamErrorResultData data) {
        super(context, R.style.custom_dialog_theme);
        // Stored before init runs, because init decides what to show from it.
        mData = data;
        init();
    }

    private void init() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wz_param_error_layout);
        // Views are looked up and the fields assigned only when data is present.
        if (mData != null) {
            TextView hint = (TextView) findViewById(R.id.param_dialog_error_hint_tv);

            LinearLayout vinLayout = (LinearLayout) findViewById(R.id.param_dialog_vin_layout);
            mVinEdt = (EditText) findViewById(R.id.param_dialog_vin_edt);

            LinearLayout vfnLayout = (LinearLayout) findViewById(R.id.param_dialog_vfn_layout);
            mVfnEdt = (EditText) findViewById(R.id.param_dialog_vfn_edt);

            LinearLayout rnLayout = (LinearLayout) findViewById(R.id.param_dialog_rn_layout);
            mRnEdt = (EditText) findViewById(R.id.param_dialog_rn_edt);

            LinearLayout ownerLayout = (LinearLayout) findViewById(R.id.param_dialog_owner_layout);
            mOwnerEdt = (EditText) findViewById(R.id.param_dialog_owner_edt);

            mBtn1 = (Button) findViewById(R.id.param_dialog_button1);
            mBtn2 = (Button) findViewById(R.id.param_dialog_button2);

            // init error hint text view
            if (mData.getReason() != null && !mData.getReason().trim().equals("")) {
                hint.setVisibility(View.VISIBLE);
                hint.setText(mData.getReason());
            } else {
                hint.setVisibility(View.GONE);
            }
            // init vin layout
            if (mData.getRule().hasVinRule()) {
                mVinEdt.setHint(mData.getRule().getVinInputHint());
                mVinEdt.setText(mData.getVin());
                vinLayout.setVisibility(View.VISIBLE);
            } else {
                vinLayout.setVisibility(View.GONE);
            }

            // init vfn layout
            if (mData.getRule().hasVfnRule()) {
                mVfnEdt.setHint(mData.getRule().getVfnInputHint());
                mVfnEdt.setText(mData.getVfn());
                vfnLayout.setVisibility(View.VISIBLE);
            } else {
                vfnLayout.setVisibility(View.GONE);
            }

            // init rn layout
            if (mData.getRule().hasRnRule()) {
                mRnEdt.setHint(mData.getRule().getRnInputHint());
                mRnEdt.setText(mData.getRn());
                rnLayout.setVisibility(View.VISIBLE);
            } else {
                rnLayout.setVisibility(View.GONE);
            }

            // init owner layout
            if (mData.getRule().hasOwnerRule()) {
                mOwnerEdt.setHint(mData.getRule().getOwnerInputHint());
                mOwnerEdt.setText(mData.getOwner());
                ownerLayout.setVisibility(View.VISIBLE);
            } else {
                ownerLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the field's current text even when its section is hidden, in which case it holds the
     * earlier value or is empty.
     */
    public String getVinText() {
        return mVinEdt.getText().toString();
    }

    public String getVfnText() {
        return mVfnEdt.getText().toString();
    }

    public String getRnText() {
        return mRnEdt.getText().toString();
    }

    public String getOwnerText() {
        return mOwnerEdt.getText().toString();
    }

    /**
     * Returns the same object given to the constructor, so callers can compare its rule with the
     * edited values.
     */
    public ParamErrorResultData getParamErrorResultData() {
        return mData;
    }

    /**
     * Attaches to the first button; the dialog adds no behaviour of its own, so the listener must
     * dismiss it if needed.
     */
    public ParamErrorDialog setConfirmButtonListener(View.OnClickListener l) {
        mBtn1.setOnClickListener(l);
        return this;
    }

    public ParamErrorDialog setCancelButtonListener(View.OnClickListener l) {
        mBtn2.setOnClickListener(l);
        return this;
    }
}
