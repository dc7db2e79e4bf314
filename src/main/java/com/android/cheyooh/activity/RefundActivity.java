/*
 * Collects the bank details needed to refund one order, checks them, and submits them to the
 * server. The details are the bank name, the bank's province and city, the card number and the
 * holder name. Four flags (isBankOk, isAddrOk, isCardOk, isNameOK) are the shared state for this.
 * They are set by the saved-data preload in getInfo, the bank and city dialog callbacks, the text
 * watchers, and the focus, Done-key and keyboard-hide checks. On submit, checkInput gates the
 * flow, saveInfo stores the details per user, and a NetTask on a new thread sends
 * AgecncyRefundModel. Its callbacks close the screen with RESULT_OK, or show a failure toast and
 * let the user retry.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.AgecncyRefundModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.RefundNetEngine;
import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.util.StringUtil;
import com.android.cheyooh.view.CommentEditText;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.BankAddressDialog;
import com.android.cheyooh.view.dialog.BanksDialog;
import com.android.cheyooh.view.dialog.CustomProgressDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * The activity itself receives every callback it uses: title bar, clicks, bank and city dialogs,
 * network task and keyboard hide.
 */
public class RefundActivity extends Activity implements TitleBarLayout.TitleBarListener, View.OnClickListener,
        BanksDialog.IBankSelectorListener, BankAddressDialog.ICitySelectorListener, NetTask.NetTaskListener,
        CommentEditText.InputMethodHideListener {

    /**
     * These five keys are written by saveInfo and read back by getInfo, in a preferences file
     * named after the logged-in user id.
     */
    private static String REFUND_BANK_NAME = "bankName";
    private static String REFUND_BANK_NO = "bankNo";
    private static String REFUND_NAME = "name";
    private static String REFUND_BANK_PROVINCE = "province";
    private static String REFUND_BANK_CITY = "city";

    /**
     * Serves both as the key for the incoming order id extra and as the extra key in the result
     * intent set by onBackClick and by a successful submit.
     */
    public static String ORDER_ID = "orderId";

    private Button mSubmitBt;
    private TextView mBankTv;
    private TextView mAddressTv;
    private TextView mBankTipTv;
    private TextView mAddressTipTv;
    private TextView mCardTipTv;
    private TextView mNameTipTv;
    private ImageView mBankOKIv;
    private ImageView mAddressOKIv;
    private ImageView mCardOkIv;
    private ImageView mNameOKIv;
    private CommentEditText mCardEt;
    private CommentEditText mNameEt;
    private String orderId;

    private BanksDialog mBanksDialog;
    private BankAddressDialog mCitiesDialog;

    /**
     * checkInput lets a submit proceed only when all four flags are true.
     */
    boolean isBankOk;
    boolean isAddrOk;
    boolean isCardOk;
    boolean isNameOK;

    /**
     * Fields are filled at different times: the order id in onCreate, province and city on city
     * select or preload, and bank, card and name at submit.
     */
    private AgecncyRefundModel mRefundInfoModel;

    private NetTask mRefundNetTask;
    /**
     * Created lazily on the first submit and reused on later submits.
     */
    private ProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_refund);

        Intent intent = getIntent();
        orderId = intent.getStringExtra(ORDER_ID);
        // The model must exist before getInfo runs, because getInfo writes restored values into
        // it.
        mRefundInfoModel = new AgecncyRefundModel();
        mRefundInfoModel.setOrderId(orderId);

        initTitle();
        initViews();
        // getInfo must run after initViews because it writes to the views. Its setText calls also
        // fire the text watchers registered there.
        getInfo();
    }

    private void initViews() {
        mSubmitBt = (Button) findViewById(R.id.bt_submit);
        mBankTv = (TextView) findViewById(R.id.tv_bank);
        mAddressTv = (TextView) findViewById(R.id.tv_address);
        mBankTipTv = (TextView) findViewById(R.id.tv_bank_tip);
        mAddressTipTv = (TextView) findViewById(R.id.tv_address_tip);

        mCardTipTv = (TextView) findViewById(R.id.tv_card_tip);
        mNameTipTv = (TextView) findViewById(R.id.tv_name_tip);

        mBankOKIv = (ImageView) findViewById(R.id.iv_bank_ok);
        mAddressOKIv = (ImageView) findViewById(R.id.iv_address_ok);

        mCardOkIv = (ImageView) findViewById(R.id.iv_card_ok);
        mNameOKIv = (ImageView) findViewById(R.id.iv_name_ok);
        mBankTipTv = (TextView) findViewById(R.id.tv_bank_tip);

        mCardEt = (CommentEditText) findViewById(R.id.et_card);
        mNameEt = (CommentEditText) findViewById(R.id.et_name);

        mSubmitBt.setOnClickListener(this);
        mBankTv.setOnClickListener(this);
        mAddressTv.setOnClickListener(this);

        // Updates on every keystroke. Empty text shows the tip and clears isCardOk. Any non-empty
        // text sets the flag and hides both the tip and the OK icon. The icon comes back only
        // through checkCardNo.
        mCardEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                LogUtil.e("card :", "onTextChanged click" + s + "count " + count + "start " + start + "before "
                        + before);

                if (s.length() == 0) {
                    mCardTipTv.setVisibility(View.VISIBLE);
                    mCardOkIv.setVisibility(View.GONE);
                    isCardOk = false;
                } else {
                    isCardOk = true;
                    if (mCardTipTv.getVisibility() == View.VISIBLE) {
                        mCardTipTv.setVisibility(View.GONE);
                    }
                    if (mCardOkIv.getVisibility() == View.VISIBLE) {
                        mCardOkIv.setVisibility(View.GONE);
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Empty text clears isNameOK. Any non-empty text sets it true, even text that
        // StringUtil.isChines rejects; checkName re-evaluates the name before submit.
        mNameEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                LogUtil.e("name :", "onTextChanged click" + s + "count " + count + "start " + start + "before "
                        + before);

                if (s.length() == 0) {
                    mNameTipTv.setVisibility(View.VISIBLE);
                    mNameOKIv.setVisibility(View.GONE);
                    isNameOK = false;
                } else {
                    isNameOK = true;
                    // Text that isChines rejects shows the tip right away. The OK icon stays
                    // hidden in both branches until checkName runs.
                    if (!StringUtil.isChines(s.toString())) {
                        mNameTipTv.setVisibility(View.VISIBLE);
                        if (mNameOKIv.getVisibility() == View.VISIBLE) {
                            mNameOKIv.setVisibility(View.GONE);
                        }
                    } else {
                        if (mNameTipTv.getVisibility() == View.VISIBLE) {
                            mNameTipTv.setVisibility(View.GONE);
                        }
                        if (mNameOKIv.getVisibility() == View.VISIBLE) {
                            mNameOKIv.setVisibility(View.GONE);
                        }
                    }

                }

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        mCardEt.setOnFocusChangeListener(onEditTextFocusChangeListener);
        mNameEt.setOnFocusChangeListener(onEditTextFocusChangeListener);

        mCardEt.setOnEditorActionListener(onEditorActionListener);
        mNameEt.setOnEditorActionListener(onEditorActionListener);
        mSubmitBt.setBackgroundResource(R.drawable.login_bg_selector);
    }

    /**
     * Validates a field when its Done key is pressed. Returning false leaves the event unconsumed,
     * so the keyboard's default handling still runs.
     */
    TextView.OnEditorActionListener onEditorActionListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (v.getId() == R.id.et_card) {
                    checkCardNo();
                } else if (v.getId() == R.id.et_name) {
                    checkName();
                }
            }
            return false;
        }
    };

    /**
     * Losing focus validates the field. Gaining focus registers this activity as that field's
     * keyboard-hide listener, so hideInputMethod can act for it.
     */
    View.OnFocusChangeListener onEditTextFocusChangeListener = new View.OnFocusChangeListener() {

        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            if (!hasFocus) {
                if (v.getId() == R.id.et_card) {
                    checkCardNo();
                } else if (v.getId() == R.id.et_name) {
                    checkName();
                }
            } else {
                if (v.getId() == R.id.et_card) {
                    mCardEt.setInputMethodHideListener(RefundActivity.this);
                } else if (v.getId() == R.id.et_name) {
                    mNameEt.setInputMethodHideListener(RefundActivity.this);
                }

            }

        }
    };

    @Override
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        LogUtil.e("onFocusChange :", mNameEt.hasFocus() + "");
        LogUtil.e("onFocusChange :", mCardEt.hasFocus() + "");

        if (mNameEt.hasFocus()) {
            imm.hideSoftInputFromWindow(mNameEt.getWindowToken(), 0);
            checkName();
        }

        if (mCardEt.hasFocus()) {
            imm.hideSoftInputFromWindow(mCardEt.getWindowToken(), 0);
            checkCardNo();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        LogUtil.e("onTouchEvent :", "event " + event);
        return super.onTouchEvent(event);
    }

    /**
     * Checks only that the card text is non-empty. The empty branch leaves isCardOk unchanged; the
     * watcher or getInfo has already cleared it for empty text.
     */
    private void checkCardNo() {
        if (TextUtils.isEmpty(mCardEt.getText().toString())) {
            mCardTipTv.setVisibility(View.VISIBLE);
            mCardOkIv.setVisibility(View.GONE);
        } else {
            mCardTipTv.setVisibility(View.GONE);
            mCardOkIv.setVisibility(View.VISIBLE);
            isCardOk = true;
        }
    }

    /**
     * A name is valid only when it is non-empty and accepted by StringUtil.isChines. This method
     * alone both shows the OK icon and sets isNameOK to match.
     */
    private void checkName() {
        String name = mNameEt.getText().toString();
        if (TextUtils.isEmpty(name) || !StringUtil.isChines(name)) {
            mNameTipTv.setVisibility(View.VISIBLE);
            mNameOKIv.setVisibility(View.GONE);
            isNameOK = false;
        } else {
            mNameTipTv.setVisibility(View.GONE);
            mNameOKIv.setVisibility(View.VISIBLE);
            isNameOK = true;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_bank:
                showBanks();
                break;
            case R.id.tv_address:
                showCities();
                break;
            case R.id.bt_submit:
                // The && short-circuits, so the network check and its toast only happen once the
                // input is valid.
                if (checkInput() && NetTools.isNetworkAvailableWithToast(this)) {
                    MobclickAgent.onEvent(this, "4_2_6_5_1_6"); // 提交
                    MobclickAgent.onEvent(this, "4_2_6_5_1_5"); // 提交
                    MobclickAgent.onEvent(this, "4_2_6_5_1_4"); // 提交
                    // Bank, card and name are copied into the model only here, so edits made after
                    // a failed submit are picked up on the next try.
                    mRefundInfoModel.setBankName(mBankTv.getText().toString());
                    mRefundInfoModel.setCardNumber(mCardEt.getEditableText().toString());
                    mRefundInfoModel.setName(mNameEt.getEditableText().toString());

                    // Details are saved before the request, so they are restored next time even if
                    // the submission fails.
                    saveInfo();
                    initRefundNetTask();
                }
                break;

            default:
                break;
        }

    }

    /**
     * Runs every check without returning early, so all missing fields show their tips at once.
     * Bank and address depend only on their flags, while card and name are re-validated from the
     * current text.
     */
    private boolean checkInput() {
        boolean re = true;
        if (!isBankOk) {
            mBankTipTv.setVisibility(View.VISIBLE);
            re = false;
        }
        if (!isAddrOk) {
            mAddressTipTv.setVisibility(View.VISIBLE);
            re = false;
        }
        checkCardNo();

        if (!isCardOk) {
            re = false;
        }

        checkName();

        if (!isNameOK) {
            re = false;
        }

        return re;
    }

    /**
     * Shows the progress dialog, then runs a NetTask with tag 1 on a new thread. The result
     * arrives through the onTaskRun callbacks, which close the dialog.
     */
    private void initRefundNetTask() {
        showProgress(null, "正在提交退款信息...");
        RefundNetEngine engine = new RefundNetEngine(mRefundInfoModel);
        mRefundNetTask = new NetTask(this, engine, 1);
        mRefundNetTask.setListener(this);
        new Thread(mRefundNetTask).start();
    }

    private void showProgress(CharSequence title, CharSequence message) {
        if (mProgressDialog == null) {
            // The first call builds the dialog through CustomProgressDialog; later calls just show
            // it again.
            mProgressDialog = CustomProgressDialog.showProgress(this, title, message, false, true);
        } else {
            mProgressDialog.show();
        }
    }

    private void showCities() {

        // The city dialog is built and wired to this listener once, then reused.
        if (mCitiesDialog == null) {
            mCitiesDialog = new BankAddressDialog(this);
            mCitiesDialog.setCitySelectorListener(this);
        }

        mCitiesDialog.show();
    }

    private void showBanks() {

        // The bank dialog is built and wired to this listener once, then reused.
        if (mBanksDialog == null) {
            mBanksDialog = new BanksDialog(this);
            mBanksDialog.setBankSelectorListener(this);
        }

        mBanksDialog.show();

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

    /**
     * 初始化标题栏。
     */
    private void initTitle() {
        TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        titleLayout.showBackIndicator(true);
        titleLayout.showNavigation(false);
        titleLayout.setTitleBarListener(this);
        titleLayout.setTitleText(R.string.agency_apply_refund);
    }

    @Override
    public void onBankSelect(String bankName) {
        MobclickAgent.onEvent(this, "4_2_6_5_1_3", bankName);
        mBankTv.setText(bankName);
        isBankOk = true;
        checkBankName();
    }

    /**
     * Switches the bank row from its tip to its OK icon.
     */
    private void checkBankName() {
        if (mBankTipTv.getVisibility() == View.VISIBLE) {
            mBankTipTv.setVisibility(View.GONE);
        }
        if (mBankOKIv.getVisibility() == View.GONE) {
            mBankOKIv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBankSelectCancel() {
        if (TextUtils.isEmpty(mBankTv.getText().toString())) {
            mBankTipTv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onBackClick() {
        MobclickAgent.onEvent(this, "4_2_6_5_1_1"); // 返回
        Intent intent = new Intent();
        intent.putExtra(ORDER_ID, orderId);
        setResult(Activity.RESULT_CANCELED, intent);
        finish();
    }

    @Override
    public void onNaviItemClick(int index) {

    }

    @Override
    public void onCitySelect(String province, String city) {
        MobclickAgent.onEvent(this, "4_2_6_5_1_2");
        isAddrOk = true;
        mAddressTv.setText(getBankAddress(province, city));
        mRefundInfoModel.setProvince(province);
        mRefundInfoModel.setCity(city);
        checkBankAddress();
    }

    /**
     * The suffix is dropped from the province when it equals the city. For example, province "A"
     * and city "B" give "A省B市", while "A" and "A" give "AA市".
     */
    private String getBankAddress(String province, String city) {
        String format = "%s省%s市";
        if (province.equals(city)) {
            format = "%s%s市";
        }
        return String.format(format, province, city);
    }

    /**
     * Switches the address row from its tip to its OK icon.
     */
    private void checkBankAddress() {
        if (mAddressTipTv.getVisibility() == View.VISIBLE) {
            mAddressTipTv.setVisibility(View.GONE);
        }
        if (mAddressOKIv.getVisibility() == View.GONE) {
            mAddressOKIv.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onCitySelectCancel() {

        if (TextUtils.isEmpty(mAddressTv.getText().toString())) {
            mAddressTipTv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        SimpleResultData resultData = (SimpleResultData) engine.getResultData();

        mProgressDialog.dismiss();

        if (resultData != null && resultData.getErrorCode() == 0) {
            Toast.makeText(this, getResources().getString(R.string.submit_refund_info_success), Toast.LENGTH_SHORT)
                    .show();
            Intent intent = new Intent();
            intent.putExtra(ORDER_ID, orderId);
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            mProgressDialog.cancel();
            Toast.makeText(this, getResources().getString(R.string.submit_refund_info_fail), Toast.LENGTH_SHORT).show();
        }

    }

    @Override
    public void onTaskRunError(int tag) {
        mProgressDialog.cancel();
        Toast.makeText(this, getResources().getString(R.string.submit_refund_info_fail), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        mProgressDialog.cancel();
    }

    /**
     * Stores the details in a preferences file named by the login id, with mode 0 (private).
     * commit writes synchronously on the UI thread.
     */
    private void saveInfo() {
        String uid = UserInfo.getUserLogInId(this);
        SharedPreferences sp = getSharedPreferences(uid, 0);

        sp.edit().putString(REFUND_BANK_NAME, mRefundInfoModel.getBankName())
                .putString(REFUND_BANK_NO, mRefundInfoModel.getCardNumber())
                .putString(REFUND_NAME, mRefundInfoModel.getName())
                .putString(REFUND_BANK_PROVINCE, mRefundInfoModel.getProvince())
                .putString(REFUND_BANK_CITY, mRefundInfoModel.getCity()).commit();
    }

    /**
     * Restores each field on its own, so a partial save fills only the fields it has. The address
     * needs both province and city.
     */
    private void getInfo() {
        String uid = UserInfo.getUserLogInId(this);
        SharedPreferences sp = getSharedPreferences(uid, 0);
        String bankName = sp.getString(REFUND_BANK_NAME, null);
        String bankNo = sp.getString(REFUND_BANK_NO, null);
        String name = sp.getString(REFUND_NAME, null);
        String bankPrvince = sp.getString(REFUND_BANK_PROVINCE, null);
        String bankCity = sp.getString(REFUND_BANK_CITY, null);

        if (!TextUtils.isEmpty(bankName)) {
            mBankTv.setText(bankName);
            mRefundInfoModel.setBankName(bankName);
            mBankOKIv.setVisibility(View.VISIBLE);
            mBankTipTv.setVisibility(View.GONE);
            isBankOk = true;
        } else {
            isBankOk = false;
        }

        if (!TextUtils.isEmpty(bankPrvince) && !TextUtils.isEmpty(bankCity)) {
            String bankAddress = getBankAddress(bankPrvince, bankCity);
            mAddressTv.setText(bankAddress);
            isAddrOk = true;
            mRefundInfoModel.setProvince(bankPrvince);
            mRefundInfoModel.setCity(bankCity);
            mAddressOKIv.setVisibility(View.VISIBLE);
            mAddressTipTv.setVisibility(View.GONE);
        } else {
            isAddrOk = false;
        }

        if (!TextUtils.isEmpty(bankNo)) {
            // setText fires the card watcher, which hides the OK icon; the lines below must run
            // after it so the icon ends up visible.
            mCardEt.setText(bankNo);
            isCardOk = true;
            mRefundInfoModel.setCardNumber(bankNo);
            mCardOkIv.setVisibility(View.VISIBLE);
            mCardTipTv.setVisibility(View.GONE);
        } else {
            isCardOk = false;
        }

        if (!TextUtils.isEmpty(name)) {
            // setText fires the name watcher here too, so the icon and tip settings below decide
            // the final state.
            mNameEt.setText(name);
            isNameOK = true;
            mRefundInfoModel.setName(name);
            mNameOKIv.setVisibility(View.VISIBLE);
            mNameTipTv.setVisibility(View.GONE);
        } else {
            isNameOK = false;
        }
    }

}
