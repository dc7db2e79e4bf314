/*
 * Lets the user complete a licence plate number whose prefix arrives as the "name" extra, and
 * returns the result to the caller in the "lpn" extra. The prefix sits in a fixed text view and
 * the rest is typed into an edit field whose soft keyboard opens half a second after creation.
 * Back returns RESULT_CANCELED. The finish button returns RESULT_OK only after isValid passes.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.beijing.R;
import com.umeng.analytics.MobclickAgent;

public class LpnActivity extends Activity{
    public static final String TAG = "LpnActivity";
    /**
     * Request code a caller can pass to startActivityForResult; nothing in this class reads it.
     */
    public static final int LPN_REQUEST = 700;
    private EditText mEdit;
    private TextView mName;

    Handler mHandler = new Handler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lpn_layout);

        // getData needs mName, so it must run after initViews has found the views.
        initViews();
        getData();
        mEdit.requestFocus();

        // The delay gives the window time to attach, so showSoftInput can reach the focused edit
        // field.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(mEdit, 0);
            }
        }, 500);
    }

    @Override
    public void onResume() {
        super.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        MobclickAgent.onPause(this);
    }

    /**
     * Without extras the activity finishes at once. The prefix label would stay empty, and isValid
     * returns false whenever the prefix is empty.
     */
    private void getData(){
        Intent it = getIntent();
        Bundle data = it.getExtras();
        if(data != null){
            mName.setText(data.getString("name"));
        }else {
            finish();
        }
    }


    private void initViews(){
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.lpn);

        Button btn = (Button) findViewById(R.id.title_left_layout);
        btn.setText(R.string.back);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(Activity.RESULT_CANCELED);
                finish();
            }
        });
        btn = (Button) findViewById(R.id.title_right_button);
        btn.setText(R.string.finish);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValid()) {
                    Intent data = new Intent();
                    Bundle bundle = new Bundle();
                    // isValid has already rejected empty input, so the first branch is the one
                    // that runs: the result is the prefix plus the upper-cased input. For example,
                    // prefix "X" with input "ab1234" gives "XAB1234".
                    if(!TextUtils.isEmpty(mEdit.getText().toString())){
                        bundle.putString("lpn", mName.getText()+(mEdit.getText().toString()).toUpperCase());
                    }else{
                        bundle.putString("lpn", mName.getText()+"");
                    }
                    data.putExtras(bundle);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        });

        mName = (TextView) findViewById(R.id.lpn_layout_name);
        mEdit = (EditText) findViewById(R.id.lpn_layout_edit);
    }

    /**
     * Returns false with no message when the prefix label is empty. Otherwise it shows a toast and
     * returns false for empty input or input that does not match the pattern. The pattern needs
     * six or seven characters in all: "A12345" passes, "A1234" is too short, and "1A2345" fails on
     * its first character.
     */
    private boolean isValid() {
        boolean ret = false;
        if (!TextUtils.isEmpty(mName.getText())) {
            String lpn = mEdit.getText().toString();
            if (TextUtils.isEmpty(lpn)) {
                Toast.makeText(this, R.string.please_input_lpn, Toast.LENGTH_SHORT).show();
            } else {
                String exp = "[a-zA-z][\\da-zA-z]{5,6}";
                if (!lpn.matches(exp)) {
                    Toast.makeText(this, R.string.illegal_lpn, Toast.LENGTH_SHORT).show();
                } else {
                    ret = true;
                }
            }
        }

        return ret;
    }
}
