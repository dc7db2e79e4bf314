package com.android.cheyooh.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.ToPerfectInfoNetEngine;

/**
 * Completes the logged-in user's profile: alias, real name, gender and email, saved on the server
 * and then in UserInfo. The alias can be set only while UserInfo's alias-editable flag is 1 (the
 * alias is still the one given at registration); otherwise its field is shown but locked. The phone
 * number is the user name and is only shown.
 */
public class ToPerfectInfoActivity extends UserAccountBaseActivity implements OnClickListener {

    /** Gender values as UserInfo keeps them; 0 is not given. */
    private static final int GENDER_MAN = 1;
    private static final int GENDER_WOMAN = 2;

    private EditText mAliasEt;
    private EditText mNameEt;
    private EditText mEmailEt;
    private RadioButton mManRb;
    private RadioButton mWomanRb;
    private int mGender;
    private boolean mAliasEditable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserInfo userInfo = UserInfo.getUserInfo(this);
        if (!UserInfo.isLogin(this)) {
            finish();
            return;
        }
        setContentWithTitle(R.layout.to_perfect_layout, R.string.perfect_info);
        mAliasEt = (EditText) findViewById(R.id.to_perfect_alias_et);
        mNameEt = (EditText) findViewById(R.id.to_perfect_name_et);
        mEmailEt = (EditText) findViewById(R.id.et_email);
        mManRb = (RadioButton) findViewById(R.id.rb_man);
        mWomanRb = (RadioButton) findViewById(R.id.rb_women);
        findViewById(R.id.ll_man).setOnClickListener(this);
        findViewById(R.id.ll_women).setOnClickListener(this);
        findViewById(R.id.to_perfect_save_btn).setOnClickListener(this);

        mAliasEditable = userInfo.getAliasEditable() == 1;
        mAliasEt.setText(userInfo.getAlias());
        mAliasEt.setEnabled(mAliasEditable);
        mNameEt.setText(userInfo.getName());
        mEmailEt.setText(userInfo.getEmail());
        ((EditText) findViewById(R.id.et_phone)).setText(userInfo.getUserName());
        setGender(userInfo.getGender());
    }

    private void setGender(int gender) {
        mGender = gender;
        mManRb.setChecked(gender == GENDER_MAN);
        mWomanRb.setChecked(gender == GENDER_WOMAN);
    }

    private void save() {
        String alias = mAliasEt.getText().toString().trim();
        String email = mEmailEt.getText().toString().trim();
        if (mAliasEditable && TextUtils.isEmpty(alias)) {
            toast(R.string.please_input_alias);
        } else if (!TextUtils.isEmpty(email) && !Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            toast(R.string.please_input_valid_email);
        } else {
            // A locked alias is not sent, so the server keeps the one it has.
            send(new ToPerfectInfoNetEngine(mAliasEditable ? alias : null,
                    mNameEt.getText().toString().trim(), mGender, email),
                    R.string.submit_request_please_wait, R.string.save_fail);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_man:
                setGender(GENDER_MAN);
                break;
            case R.id.ll_women:
                setGender(GENDER_WOMAN);
                break;
            case R.id.to_perfect_save_btn:
                save();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onUserInfoAnswer(UserInfo info) {
        UserInfo.saveUserDetailInfo(this, info);
        toast(R.string.save_success);
        finish();
    }
}
