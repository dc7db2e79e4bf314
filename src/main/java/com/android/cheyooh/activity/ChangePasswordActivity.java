/*
 * Lets a user change their password by checking three text fields locally and then sending the old
 * and new password through a ChangePwdNetEngine. The request runs in a NetTask on a new thread
 * with tag 1, and the result comes back through the NetTaskListener callbacks. A non-cancelable
 * ProgressDialog is shown while the request runs. Each callback acts only while that dialog is
 * still showing: it dismisses the dialog, then reports the outcome by toast. Success also finishes
 * the activity, as does the title bar's back action.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.ChangePwdNetEngine;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.resultdata.ChangePwdResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.network.task.NetTask.NetTaskListener;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.TitleBarLayout.TitleBarListener;
import com.umeng.analytics.MobclickAgent;

public class ChangePasswordActivity extends Activity implements
        OnClickListener, NetTaskListener, TitleBarListener {
    
    private EditText mOldPwdEt;
    private EditText mNewPwdEt;
    private EditText mConfirmPwdEt;
    private Button mConfirmBtn;
    private ProgressDialog mProgressDialog;
    private NetTask mNetTask;
    private boolean mIsDoubleClick = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.change_pwd_layout);
        
        initTitle();
        initViews();
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    private void initTitle() {
        TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        titleLayout.showBackIndicator(true);
        titleLayout.showNavigation(false);
        titleLayout.setTitleBarListener(this);
        titleLayout.setTitleText(R.string.change_pwd);
    }
    
    private void initViews() {
        mOldPwdEt = (EditText) findViewById(R.id.change_pwd_old_et);
        mNewPwdEt = (EditText) findViewById(R.id.change_pwd_new_et);
        mConfirmPwdEt = (EditText) findViewById(R.id.change_pwd_confirm_et);
        mConfirmBtn = (Button) findViewById(R.id.change_pwd_btn);
        mConfirmBtn.setOnClickListener(this);
    }
    
    /**
     * Runs only when validation passes. The network call is made off the UI thread, and its
     * outcome arrives later in onTaskRunSuccessful or onTaskRunError.
     */
    private void submit() {
        if (!mIsDoubleClick && dataIsValid()) {
            mIsDoubleClick = true;
            // The last argument, false, makes the dialog non-cancelable, so the user cannot
            // dismiss it while waiting. The callbacks rely on the dialog's showing state to decide
            // whether to handle a result.
            mProgressDialog = ProgressDialog.show(this, null,
                    getString(R.string.submit_request_please_wait), true, false);
            String oldPwd = mOldPwdEt.getText().toString();
            String newPwd = mNewPwdEt.getText().toString();
            ChangePwdNetEngine engine = new ChangePwdNetEngine(oldPwd, newPwd);
            engine.setCacheStrategy(new CacheStrategy(false));
            // Tag 1 marks this request; the listener callbacks ignore any other tag.
            mNetTask = new NetTask(this, engine, 1);
            mNetTask.setListener(this);
            new Thread(mNetTask).start();
            mIsDoubleClick = false;
        }
    }
    
    /**
     * Checks run in a fixed order, and only the first failure shows a toast. Both old and new
     * passwords must be 4 to 20 characters inclusive: "abc" (3) fails, "abcd" (4) passes. The
     * confirmation must equal the new password exactly, so "Abcd" against "abcd" is rejected.
     */
    private boolean dataIsValid() {
        boolean valid = false;
        String oldPwd = mOldPwdEt.getText().toString();
        String newPwd = mNewPwdEt.getText().toString();
        String confirmPwd = mConfirmPwdEt.getText().toString();
        if (TextUtils.isEmpty(oldPwd)) {
            Toast.makeText(this, R.string.please_input_old_pwd,
                    Toast.LENGTH_SHORT).show();
        } else if (oldPwd.length() < 4 || oldPwd.length() > 20) {
            Toast.makeText(this, R.string.please_input_valid_password,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(newPwd)) {
            Toast.makeText(this, R.string.please_input_new_pwd,
                    Toast.LENGTH_SHORT).show();
        } else if (newPwd.length() < 4 || newPwd.length() > 20) {
            Toast.makeText(this, R.string.please_input_valid_new_pwd,
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(confirmPwd)) {
            Toast.makeText(this, R.string.please_input_confirm_password,
                    Toast.LENGTH_SHORT).show();
        } else if (!newPwd.equals(confirmPwd)) {
            Toast.makeText(this, R.string.new_password_mismatch,
                    Toast.LENGTH_SHORT).show();
        } else {
            valid = true;
        }
        
        return valid;
    }

    @Override
    public void onClick(View v) {
        // The confirm button logs an analytics event before submitting, so the event is recorded
        // even when validation fails.
        switch(v.getId()) {
        case R.id.title_left_layout:
            finish();
            break;
        case R.id.change_pwd_btn:
            MobclickAgent.onEvent(this, "4_2_3_1");
            submit();
            break;
        default :
            break;
        }
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // If the dialog is no longer showing, the result is dropped silently, and no toast or
        // finish happens.
        if (tag == 1 && mProgressDialog != null
                && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            // The engine's result data is cast to ChangePwdResultData, since this listener only
            // handles the change-password request.
            ChangePwdResultData data = (ChangePwdResultData) engine.getResultData();
            String errorTip = data.getErrorTip();
            // Any nonzero error code counts as failure. The server's tip is shown when present;
            // otherwise a generic failure message is shown.
            if (data.getErrorCode() != 0) {
                if (TextUtils.isEmpty(errorTip)) {
                    Toast.makeText(this, R.string.request_falid, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, errorTip, Toast.LENGTH_SHORT)
                            .show();
                }
            } else {
                // On success, a separate analytics event is logged. The server's tip, if any,
                // replaces the default success message, and the activity then closes.
                MobclickAgent.onEvent(this, "4_2_3_1_1");
                if (TextUtils.isEmpty(errorTip)) {
                    Toast.makeText(this, R.string.change_success, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    Toast.makeText(this, errorTip, Toast.LENGTH_SHORT)
                            .show();
                }
                finish();
            }
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        // A network error dismisses the dialog and always shows the generic failure message,
        // because no server tip is available on this path.
        if (tag == 1 && mProgressDialog != null
                && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
            Toast.makeText(this, R.string.request_falid, Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onNaviItemClick(int index) {
    }

}
