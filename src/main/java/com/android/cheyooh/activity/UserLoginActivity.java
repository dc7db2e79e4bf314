package com.android.cheyooh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.UserLoginNetEngine;
import com.android.cheyooh.service.SynDataInfoService;
import com.android.cheyooh.view.TitleBarLayout;

/**
 * Logs a user in with the phone number and password. On success the user is stored in UserInfo and
 * the screen closes with RESULT_OK for a caller that asked for a result. The title bar's action
 * opens registration; a registration made from here also closes this screen with RESULT_OK.
 * Callers in the middle of a job pass extra "forward" = 1: it is handed on to registration so that
 * the user comes straight back to the job instead of going on to complete the profile.
 */
public class UserLoginActivity extends UserAccountBaseActivity implements OnClickListener {

    /**
     * Shared with UserRegisterActivity, which reads the same key.
     */
    public static final String EXTRA_FORWARD = "forward";
    private static final int ACTION_REGISTER = 1;
    /**
     * Only compared in onActivityResult, to tell a finished registration apart.
     */
    private static final int REQUEST_REGISTER = 1;

    private EditText mPhoneEt;
    private EditText mPasswordEt;
    private int mForward;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TitleBarLayout titleLayout = setContentWithTitle(R.layout.user_login_layout,
                R.string.login);
        // A missing extra means 0, a plain login.
        mForward = getIntent().getIntExtra(EXTRA_FORWARD, 0);
        titleLayout.addTextAction(getString(R.string.register), ACTION_REGISTER);
        // The register action is the only one added, so the id is not checked.
        titleLayout.setActionListener(new TitleBarLayout.ActionListener() {
            @Override
            public void onActionPerformed(int id) {
                Intent intent = new Intent(UserLoginActivity.this, UserRegisterActivity.class);
                intent.putExtra(EXTRA_FORWARD, mForward);
                startActivityForResult(intent, REQUEST_REGISTER);
            }
        });

        mPhoneEt = (EditText) findViewById(R.id.user_login_layout_phone_num_et);
        mPasswordEt = (EditText) findViewById(R.id.user_login_layout_password_et);
        findViewById(R.id.user_login_layout_btn).setOnClickListener(this);
    }

    /**
     * The phone number must be 11 digits starting with 1 (see UserRegisterActivity); the password
     * only has to be present, the server checks it. The first failure is toasted.
     */
    private boolean dataIsValid(String phone, String password) {
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.please_input_phone_num);
        } else if (!UserRegisterActivity.isValidPhone(phone)) {
            toast(R.string.please_input_valid_phone_num);
        } else if (TextUtils.isEmpty(password)) {
            toast(R.string.please_input_password);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_login_layout_btn) {
            // Only the phone number is trimmed; spaces typed in the password are kept and sent.
            String phone = mPhoneEt.getText().toString().trim();
            String password = mPasswordEt.getText().toString();
            if (dataIsValid(phone, password)) {
                // Sent only once the local checks pass.
                send(new UserLoginNetEngine(phone, password), R.string.login_please_wait,
                        R.string.login_faild);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Registration leaves the new user logged in, so the login it stood in for is done.
        if (requestCode == REQUEST_REGISTER && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onUserInfoAnswer(UserInfo info) {
        UserInfo.saveUserDetailInfo(this, info);
        // The logged-in user's cars and notes are synced with the server.
        startService(new Intent(this, SynDataInfoService.class));
        toast(R.string.login_success);
        setResult(RESULT_OK);
        finish();
    }
}
