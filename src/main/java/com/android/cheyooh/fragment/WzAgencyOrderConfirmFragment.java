/*
 * Collects a real name and a mobile number for an order covering several traffic violations, shows
 * the order totals and one row per violation, then submits the order and moves on to the payment
 * screen. onActivityCreated reads an AgencyOrderInfo from the activity intent extra "orderInfo",
 * refills both fields from per-user SharedPreferences, and wires focus, text and editor listeners
 * that drive the two validators. Pressing submit saves the fields and validates both. If both
 * pass, it sends a WzAgencySubmitOrderNetEngine request when the user is logged in, or opens
 * UserLoginActivity when not. When the response has error code 0, the server's serial number and
 * the comma-joined violation ids are put into the activity intent for WzAgencyPayFragment to read.
 */
package com.android.cheyooh.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.AgencyOrderInfo;
import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.Models.WzAgencyOrderReq;
import com.android.cheyooh.activity.UserLoginActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.WzAgencySubmitOrderNetEngine;
import com.android.cheyooh.network.resultdata.WzAgencySubmitOrderResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.util.StringUtil;
import com.android.cheyooh.view.CommentEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

/**
 * Android lint flags fragments with a non-default constructor, because the system re-creates
 * fragments through the no-arg constructor; the warning is suppressed here.
 */
@SuppressLint("ValidFragment")
public class WzAgencyOrderConfirmFragment extends WzAgencyBaseFragment implements NetTask.NetTaskListener, CommentEditText.InputMethodHideListener {

    /**
     * Preference keys under which saveUserInfo stores, and getUserInfo reads back, the entered
     * name and phone number in a preferences file named after the logged-in user id.
     */
    public static final String KEY_TRUENAME = "key_trueName";
    public static final String KEY_PHONENUMBER = "key_phonebumber";




    private CommentEditText editTextTrueName;
    private CommentEditText editTextPhoneNumber;

    private TextView txtTrueNameTip;
    private TextView txtPhoneNumberTip;


    private Button btnSubmitOrder;
    private AgencyOrderInfo agencyOrderInfo;

    private LayoutInflater inflater;

    private ScrollView mScrollView;

    Handler handler = new Handler();

    /**
     * Target of the "previous step" button. It is set only by the one-argument constructor; with
     * the no-arg constructor it stays null and is handed to replaceFragment as it is.
     */
    private WzAgencyBaseFragment backFragment;

    public WzAgencyOrderConfirmFragment(){}
    public WzAgencyOrderConfirmFragment(WzAgencyBaseFragment backFragment){
        this.backFragment = backFragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.agency_sumbit_order;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears any focus left on the activity before initUserInfoView requests focus on the name
        // field.
        View v = mActivity.getCurrentFocus();// 找回当前的焦点View
        if (v != null) {
            v.clearFocus();
        }
        // Must be set before initOrderDetailView, which inflates one row per violation with it.
        inflater = LayoutInflater.from(mActivity);
        // May be null if the extra is absent; initStatisticView, initOrderDetailView and
        // submitOrder each check for null and then do nothing.
        agencyOrderInfo = (AgencyOrderInfo) mActivity.getIntent().getSerializableExtra("orderInfo");
        btnSubmitOrder = (Button)mFragmentView.findViewById(R.id.btnSubmitOrder);
        mScrollView = (ScrollView)mFragmentView.findViewById(R.id.scrollView);
        // This fragment handles clicks for both buttons; onClick dispatches on the view id.
        btnSubmitOrder.setOnClickListener(this);

        Button btnPrevStep = (Button) mFragmentView.findViewById(R.id.btnPrevStep);
        btnPrevStep.setOnClickListener(this);

        initUserInfoView();
        initStatisticView();
        initOrderDetailView();
    }


    /**
     * Binds the two fields and their tips, refills saved values, and attaches listeners. A field
     * is fully validated when it loses focus or when the keyboard is hidden through
     * hideInputMethod. The phone check icon is also updated live while typing.
     */
    private void initUserInfoView(){

        editTextTrueName = (CommentEditText)mFragmentView.findViewById(R.id.editTextTrueName);
        editTextPhoneNumber = (CommentEditText)mFragmentView.findViewById(R.id.editTextPhoneNumber);

        txtTrueNameTip = (TextView)mFragmentView.findViewById(R.id.txtTrueNameTip);
        txtPhoneNumberTip = (TextView)mFragmentView.findViewById(R.id.txtPhoneNumberTip);



        // Tips start INVISIBLE, which keeps their layout space. Only the validators make them
        // visible, and only on failure.
        txtTrueNameTip.setVisibility(View.INVISIBLE);
        txtPhoneNumberTip.setVisibility(View.INVISIBLE);

        // Must run after the edit texts are bound, since it writes saved values into them.
        getUserInfo();
        editTextTrueName.requestFocus();

        editTextTrueName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "1_9_2_4");
            }
        });
        editTextPhoneNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(mActivity, "1_9_2_5");
            }
        });

        // Losing focus runs the name check. Gaining focus registers this fragment as the field's
        // hide listener, so hideInputMethod can validate whichever field is focused when the
        // keyboard goes away.
        editTextTrueName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    trueNameValidation();
                }else{
                    editTextTrueName.setInputMethodHideListener(WzAgencyOrderConfirmFragment.this);
                }
            }
        });

        editTextPhoneNumber.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if(!hasFocus){
                    phoneNumberValidation();
                }else{
                    editTextPhoneNumber.setInputMethodHideListener(WzAgencyOrderConfirmFragment.this);
                }
            }
        });

        editTextPhoneNumber.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The live check only switches the check icon between RIGHT and NORMAL and never
                // shows the tip, so an invalid number is reported only on blur, on keyboard hide
                // or on submit.
                String phoneNumber = editTextPhoneNumber.getText().toString();
                if(!TextUtils.isEmpty(phoneNumber) && StringUtil.isMobile(phoneNumber)){
                    txtPhoneNumberTip.setVisibility(View.INVISIBLE);
                    ActivityUtil.setEditTextDrawable(mActivity, editTextPhoneNumber, R.drawable.check_ok, ActivityUtil.RIGHT);
                }else{
                    ActivityUtil.setEditTextDrawable(mActivity, editTextPhoneNumber, R.drawable.check_ok, ActivityUtil.NORMAL);

                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 设置姓名输入框回车按钮动作
        editTextTrueName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On IME_ACTION_NEXT, clearing the name's focus fires its focus listener and so
                // validates the name. The cursor is placed at the end of any existing phone text.
                // Returning false leaves the event unconsumed, so the default next-field handling
                // still runs.
                boolean isHandledEvent = false;
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    editTextTrueName.clearFocus();
                    String qx = editTextPhoneNumber.getText().toString();
                    if (!TextUtils.isEmpty(qx)) {
                        editTextPhoneNumber.setSelection(qx.length());
                    }
                }
                return isHandledEvent;
            }
        });

        // 设置号码输入框回车按钮动作
        editTextPhoneNumber.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isHandledEvent = false;
                // IME_NULL is the action id sent for a plain Enter key. Returning true consumes
                // the event, and clearing focus triggers phoneNumberValidation through the focus
                // listener.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
                    // 隐藏输入法框
                    isHandledEvent = true;
                    editTextPhoneNumber.clearFocus();
                    ActivityUtil.hideSoftInput(mActivity);
                }
                return isHandledEvent;
            }
        });




    }

    /**
     * Callback from CommentEditText when the input method is dismissed. For each field that still
     * has focus, it hides the soft keyboard from that field's window and runs the matching
     * validator.
     */
    @Override
    public void hideInputMethod() {
        InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        LogUtil.e("onFocusChange :", editTextPhoneNumber.hasFocus()+"");
        LogUtil.e("onFocusChange :", editTextTrueName.hasFocus()+"");
        if (editTextPhoneNumber.hasFocus()){
            imm.hideSoftInputFromWindow(editTextPhoneNumber.getWindowToken(),0);
            phoneNumberValidation();
        }
        if (editTextTrueName.hasFocus()){
            imm.hideSoftInputFromWindow(editTextTrueName.getWindowToken(),0);
            trueNameValidation();
        }

    }

    /**
     * A name passes when it is non-empty, at most 7 characters long, and accepted by
     * StringUtil.isChines. For example, a 3-character name passes the length test and an
     * 8-character one fails it. Sets the tip and icon to match and returns the result.
     */
    private boolean trueNameValidation(){
        String trueName = editTextTrueName.getText().toString();
        boolean isValidate = false;
        if(!TextUtils.isEmpty(trueName) && trueName.length() <= 7
                  && StringUtil.isChines(trueName)){
            txtTrueNameTip.setVisibility(View.INVISIBLE);
            ActivityUtil.setEditTextDrawable(mActivity, editTextTrueName, R.drawable.check_ok, ActivityUtil.RIGHT);
            isValidate = true;
        }else{
            txtTrueNameTip.setVisibility(View.VISIBLE);
            ActivityUtil.setEditTextDrawable(mActivity, editTextTrueName, R.drawable.check_ok, ActivityUtil.NORMAL);
        }
        return isValidate;
    }

    /**
     * A number passes when it is non-empty and StringUtil.isMobile accepts it. It sets the same
     * icon as the live watcher but, unlike the watcher, also shows the tip on failure.
     */
    private boolean phoneNumberValidation(){
        String phoneNumber = editTextPhoneNumber.getText().toString();
        boolean isValidate = false;
        if(!TextUtils.isEmpty(phoneNumber) && StringUtil.isMobile(phoneNumber)){
            txtPhoneNumberTip.setVisibility(View.INVISIBLE);
            ActivityUtil.setEditTextDrawable(mActivity, editTextPhoneNumber, R.drawable.check_ok, ActivityUtil.RIGHT);
            isValidate = true;
        }else{
            txtPhoneNumberTip.setVisibility(View.VISIBLE);
            ActivityUtil.setEditTextDrawable(mActivity, editTextPhoneNumber, R.drawable.check_ok, ActivityUtil.NORMAL);
        }
        return isValidate;
    }

    /**
     * The count is formatted through R.string.order_count. Penalty, fee and total are shown as "￥"
     * followed by the field value exactly as stored, with no rounding.
     */
    private void  initStatisticView(){
        TextView txtOrderCount = (TextView) mFragmentView.findViewById(R.id.txtOrderCount);
        TextView txtTotalPenalty = (TextView) mFragmentView.findViewById(R.id.txtTotalPenalty);
        TextView txtTotalFee = (TextView) mFragmentView.findViewById(R.id.txtTotalFee);
        TextView txtTotalPrice = (TextView) mFragmentView.findViewById(R.id.txtTotalPrice);
        if (agencyOrderInfo != null) {
            String orderCountStr = String.format(getString(R.string.order_count), agencyOrderInfo.orderCount);
            txtOrderCount.setText(orderCountStr);
            txtTotalPenalty.setText("￥" + agencyOrderInfo.penalty);

            txtTotalFee.setText("￥" + agencyOrderInfo.fee);
            txtTotalPrice.setText("￥" + agencyOrderInfo.totalPrice);
        }
    }

    /**
     * Rebuilds the per-violation rows from agencyOrderInfo.trafficViolationList.
     */
    private void initOrderDetailView() {
        if (agencyOrderInfo != null) {
            List<TrafficViolation> trafficViolationList = agencyOrderInfo.trafficViolationList;
            LinearLayout layoutOrderDetail = (LinearLayout) mFragmentView.findViewById(R.id.layoutOrderDetail);
            // Removing old rows first keeps repeated calls from stacking duplicate rows.
            layoutOrderDetail.removeAllViews();

            for (int i = 0; i < trafficViolationList.size(); i++) {
                TrafficViolation trafficViolation = trafficViolationList.get(i);
                View orderDetailView = inflater.inflate(R.layout.agency_order_detail, null);
                layoutOrderDetail.addView(orderDetailView);

                TextView txtLPN = (TextView) orderDetailView.findViewById(R.id.txtLPN);
                TextView txtOrderDetailNo = (TextView) orderDetailView.findViewById(R.id.txtOrderDetailNo);
                TextView txtTrafficviolationTime = (TextView) orderDetailView.findViewById(R.id.txtTrafficviolationTime);
                TextView txtTrafficViolationAddress = (TextView) orderDetailView.findViewById(R.id.txtTrafficViolationAddress);
                TextView txtReason = (TextView) orderDetailView.findViewById(R.id.txtReason);
                TextView txtPenaltyMoney = (TextView) orderDetailView.findViewById(R.id.txtPenaltyMoney);
                TextView txtPoints = (TextView) orderDetailView.findViewById(R.id.txtPoints);
                TextView txtFee = (TextView) orderDetailView.findViewById(R.id.txtFee);
                txtLPN.setText(trafficViolation.getLpn());
                // Row numbers are 1-based: the violation at index 0 shows "1".
                txtOrderDetailNo.setText(String.valueOf(i + 1));
                txtTrafficviolationTime.setText(trafficViolation.getTime());
                txtTrafficViolationAddress.setText(trafficViolation.getLocation());

                txtPenaltyMoney.setText(trafficViolation.getPenalty() + getString(R.string.yuan));
                txtReason.setText(trafficViolation.getReason());
                txtPoints.setText(trafficViolation.getPoints() + getString(R.string.fen));

                txtFee.setText(ActivityUtil.formatIn2FractionDigits(trafficViolation.getFee(), 0)
                        + getString(R.string.yuan));
            }

        }
    }

    /**
     * View.setScrollY, used below, needs API level 11, hence the NewApi suppression.
     */
    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnPrevStep:
                ActivityUtil.hideSoftInput(mActivity);
                MobclickAgent.onEvent(mActivity, "1_9_2_2");
                replaceFragment(backFragment);
                break;
            case R.id.btnSubmitOrder:
                MobclickAgent.onEvent(mActivity, "1_9_2_3");
                // Runs before validation, so even invalid entries are stored and refilled next
                // time.
                saveUserInfo();
                ActivityUtil.hideSoftInput(mActivity);
                // Both validators are called before testing, so both tips are updated. A
                // short-circuiting `trueNameValidation() && phoneNumberValidation()` would skip
                // the phone check whenever the name fails.
                boolean b1 = trueNameValidation();
                boolean b2 = phoneNumberValidation();
                if (!b1 || !b2){
                    // Returns the scroll view to its top after a failed check.
                    mScrollView.setScrollY(0);
                    break;
                }
                // 验证登陆
                if (UserInfo.isLogin(mActivity)) {
                    // Logged-in users submit at once. Otherwise the login screen is started with
                    // extra "forward" = 1, and the order is not submitted here.
                    submitOrder();
                } else {
                    Intent it = new Intent(mActivity, UserLoginActivity.class);
                    it.putExtra("forward", 1);
                    startActivityForResult(it, -1);

                }
                break;
        }
    }

    /**
     * Kept after submitOrder so onTaskRunSuccessful can put its orderId into the intent.
     */
    private WzAgencyOrderReq wzAgencyOrderReq;

    /**
     * Returns early when there is no network (the helper shows the toast) or no order info.
     * Otherwise it joins the violation ids with commas: ids 11, 12, 13 give "11,12,13", and a
     * single id 11 gives "11" with no trailing comma. A null or empty list gives "". The name is
     * trimmed but the phone number is not.
     */
    private void submitOrder(){
        if (!NetTools.isNetworkAvailableWithToast(mActivity)) { return; }

        if(agencyOrderInfo == null)
            return ;



        StringBuffer  orderIdStr = new StringBuffer();
        List<TrafficViolation> orderList = agencyOrderInfo.trafficViolationList;
        if(orderList != null && !orderList.isEmpty()) {
            for (int i = 0; i < orderList.size(); i++) {
                TrafficViolation order = orderList.get(i);
                orderIdStr.append(order.getTrafficViolationId());
                if ((i < orderList.size() - 1) && (orderList.size() != 1)) {
                    orderIdStr.append(",");
                }

            }
        }


        wzAgencyOrderReq = new WzAgencyOrderReq();
        wzAgencyOrderReq.name = editTextTrueName.getText().toString().trim();
        wzAgencyOrderReq.phoneNumber = editTextPhoneNumber.getText().toString();
        wzAgencyOrderReq.orderId = orderIdStr.toString();

        WzAgencySubmitOrderNetEngine engine = new WzAgencySubmitOrderNetEngine(wzAgencyOrderReq);
        // The progress dialog opened here is closed in each of the three task callbacks: success,
        // error and cancel.
        createProgressDialog();
        ActivityUtil.requestData(mActivity, engine, this);
    }

    /**
     * Because the preferences file is named by the login id, each account keeps its own name and
     * number. commit() writes synchronously before submit continues.
     */
    private void saveUserInfo()
    {
        String uid = UserInfo.getUserLogInId(mActivity);

        SharedPreferences sp = mActivity.getSharedPreferences(uid, Context.MODE_PRIVATE);
        sp.edit().putString(KEY_TRUENAME, editTextTrueName.getText().toString())
                .putString(KEY_PHONENUMBER, editTextPhoneNumber.getText().toString())
                .commit();
    }


    /**
     * Missing or empty values leave the field untouched. Saved values get the check icon directly,
     * without running the validators, and the cursor is placed at the end of the name.
     */
    private void getUserInfo()
    {
        String uid = UserInfo.getUserLogInId(mActivity);

        SharedPreferences sp = mActivity.getSharedPreferences(uid, Context.MODE_PRIVATE);
        String trueName = sp.getString(KEY_TRUENAME, null);
        String phoneNumber = sp.getString(KEY_PHONENUMBER, null);
        if (!TextUtils.isEmpty(phoneNumber))
        {
            ActivityUtil.setEditTextDrawable(mActivity, editTextPhoneNumber, R.drawable.check_ok, ActivityUtil.RIGHT);
            editTextPhoneNumber.setText(phoneNumber);
        }
        if (!TextUtils.isEmpty(trueName)) {
            ActivityUtil.setEditTextDrawable(mActivity, editTextTrueName, R.drawable.check_ok, ActivityUtil.RIGHT);
            editTextTrueName.setText(trueName);
            editTextTrueName.setSelection(trueName.length());

        }
    }

    /**
     * A null result gives the generic failure toast. Error code 0 continues to payment, and any
     * other code shows the server's error tip.
     */
    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        closeProgressDlg();
        if(engine.getResultData() != null){
            if(engine.getResultData().getErrorCode() == 0){
                WzAgencySubmitOrderResultData resultData = (WzAgencySubmitOrderResultData) engine.getResultData();
                // "serialNo" and "order_ids" travel to WzAgencyPayFragment through the shared
                // activity intent rather than fragment arguments.
                mActivity.getIntent().putExtra("serialNo", resultData.serialNo);
                if(wzAgencyOrderReq != null)
                    mActivity.getIntent().putExtra("order_ids", wzAgencyOrderReq.orderId);
                replaceFragment(new WzAgencyPayFragment());
            }else{
                Toast.makeText(mActivity, engine.getResultData().getErrorTip(), Toast.LENGTH_SHORT).show();
            }
        }else{
            Toast.makeText(mActivity, R.string.commont_failed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onTaskRunError(int tag) {
        closeProgressDlg();
        Toast.makeText(mActivity, R.string.commont_failed, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        closeProgressDlg();
        Toast.makeText(mActivity, R.string.canceled, Toast.LENGTH_SHORT).show();
    }
}
