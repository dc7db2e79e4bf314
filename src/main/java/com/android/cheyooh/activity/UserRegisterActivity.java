package com.android.cheyooh.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.UserRegisterNetEngine;

import java.util.regex.Pattern;

/**
 * Makes an account for a phone number and password and leaves the new user logged in. The input is
 * checked here before anything is sent. With extra "forward" = 1 (from a login a job asked for) the
 * screen returns RESULT_OK to its caller; otherwise it goes on to complete the profile.
 */
public class UserRegisterActivity extends UserAccountBaseActivity implements OnClickListener {

    /**
     * matches() needs the whole input. "1" and ten more digits pass; ten digits, a leading "+" or
     * a space inside fail.
     */
    private static final Pattern PHONE = Pattern.compile("1\\d{10}");

    private EditText mPhoneEt;
    private EditText mPasswordEt;
    private EditText mConfirmPwdEt;

    /** A mainland mobile number: 11 digits starting with 1. */
    static boolean isValidPhone(String phone) {
        // Callers pass the trimmed, non-empty phone; a null string would make matcher throw.
        return PHONE.matcher(phone).matches();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentWithTitle(R.layout.user_register_layout, R.string.register);
        mPhoneEt = (EditText) findViewById(R.id.user_register_layout_phone_num_et);
        mPasswordEt = (EditText) findViewById(R.id.user_register_layout_password_et);
        mConfirmPwdEt = (EditText) findViewById(R.id.user_register_layout_confirm_pwd_et);
        findViewById(R.id.user_register_layout_btn).setOnClickListener(this);
    }

    /**
     * Checks run in order and only the first failure is toasted; the password needs 4 to 20
     * characters, as for a password change, and the confirmation must match it.
     */
    private boolean dataIsValid(String phone, String password, String confirmPwd) {
        if (TextUtils.isEmpty(phone)) {
            toast(R.string.please_input_phone_num);
        } else if (!isValidPhone(phone)) {
            toast(R.string.please_input_valid_phone_num);
        } else if (TextUtils.isEmpty(password)) {
            toast(R.string.please_input_password);
        } else if (password.length() < 4 || password.length() > 20) {
            toast(R.string.please_input_valid_password);
        } else if (TextUtils.isEmpty(confirmPwd)) {
            toast(R.string.please_input_confirm_password);
        } else if (!password.equals(confirmPwd)) {
            // An exact, case-sensitive comparison.
            toast(R.string.password_mismatch);
        } else {
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_register_layout_btn) {
            String phone = mPhoneEt.getText().toString().trim();
            String password = mPasswordEt.getText().toString();
            if (dataIsValid(phone, password, mConfirmPwdEt.getText().toString())) {
                send(new UserRegisterNetEngine(phone, password), R.string.register_please_wait,
                        R.string.register_faild);
            }
        }
    }

    @Override
    protected void onUserInfoAnswer(UserInfo info) {
        UserInfo.saveUserDetailInfo(this, info);
        toast(R.string.register_success);
        // Any value but 1, including a missing extra, goes on to complete the profile.
        if (getIntent().getIntExtra(UserLoginActivity.EXTRA_FORWARD, 0) != 1) {
            startActivity(new Intent(this, ToPerfectInfoActivity.class));
        }
        // RESULT_OK either way, so a UserLoginActivity that started this screen closes on it too.
        setResult(RESULT_OK);
        finish();
    }
}
