/*
 * Payment-method screen that reads "serialNo" and "order_ids", placed in the activity intent by
 * the confirmation step, and starts payment through a lazily created OrderPayHandler with this
 * fragment as its callback. Activity results are forwarded to that handler. A callback state of 4
 * is only recorded as a cancel, while any other state is stored as "buy_result" and opens
 * WzAgencyPayResultFragment. The ll_unionpay row is hidden, so radioBtnZhifubao starts as the only
 * checked option.
 */
package com.android.cheyooh.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.pay.OrderPayHandler;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

public class WzAgencyPayFragment extends WzAgencyBaseFragment implements OrderPayHandler.IPayCallBack {


    /**
     * Starts true and is flipped on each tap of radioBtnZhifubao; onClick chooses its branch from
     * the flipped value.
     */
    private boolean isZhifubaoChecked = true;

    private RadioButton radioBtnZhifubao;
    private RadioButton radioBtnYinLian;

    private Button btnBuy;
    private OrderPayHandler payHandler;
    private String serialNo;
    private String orderIds;
    private TextDialog mCancelPayDialog;
    //是否点击了取消支付
    private boolean isPayCancel = false;

    @Override
    protected int getLayoutId() {
        return R.layout.agency_pay;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        orderIds = mActivity.getIntent().getStringExtra("order_ids");
        serialNo = mActivity.getIntent().getStringExtra("serialNo");
        btnBuy = (Button) mFragmentView.findViewById(R.id.btnBuy);
        radioBtnZhifubao = (RadioButton)mFragmentView.findViewById(R.id.radioBtnZhifubao);
        radioBtnYinLian = (RadioButton) mFragmentView.findViewById(R.id.radioBtnYinLian);
        mFragmentView.findViewById(R.id.ll_unionpay).setVisibility(View.GONE);

        radioBtnZhifubao.setChecked(true);
        radioBtnYinLian.setChecked(false);

        radioBtnZhifubao.setOnClickListener(this);
        radioBtnYinLian.setOnClickListener(this);
        btnBuy.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.radioBtnZhifubao:
                MobclickAgent.onEvent(mActivity, "1_9_2_3_2");
                // Trace: the first tap flips true to false and takes the else branch, so Zhifubao
                // stays checked and buy is enabled. The second tap flips to true, which unchecks
                // Zhifubao, checks YinLian and disables buy.
                isZhifubaoChecked = !isZhifubaoChecked;
                if (isZhifubaoChecked){
                    radioBtnZhifubao.setChecked(false);
                    radioBtnYinLian.setChecked(true);
                    btnBuy.setEnabled(false);
                    btnBuy.setBackgroundResource(R.drawable.agency_pay);
                }else {
                    radioBtnZhifubao.setChecked(true);
                    radioBtnYinLian.setChecked(false);
                    btnBuy.setEnabled(true);
                    btnBuy.setBackgroundResource(R.drawable.agency_pay_btn_selector);
                }
                break;
            case R.id.radioBtnYinLian:
                MobclickAgent.onEvent(mActivity, "1_9_2_3_3");
                radioBtnZhifubao.setChecked(false);
                radioBtnYinLian.setChecked(true);
                break;
            case R.id.btnBuy:
                if (NetTools.isNetworkAvailableWithToast(mActivity)){
                    MobclickAgent.onEvent(mActivity, "1_9_2_3_4");
                }else {
                    return;
                }
                int buyType = 1;
                // Created once and reused, so onActivityResult and rePayOrder reach the same
                // handler that started the payment.
                if (payHandler == null) {
                    payHandler = new OrderPayHandler(mActivity);
                    payHandler.setPayCallback(this);
                }
                payHandler.payOrder(0, serialNo, buyType);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("onActivityResult ", "data :" + data);
        if (payHandler != null) payHandler.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPaycallback(int state) {
        //支付取消
        if (state == 4) {
            // Only the flag is set here, and it is reported through isHasShowCancelPayDialog.
            isPayCancel = true;
            //支付成功或者失败，展示结果页面
        } else {
            mActivity.getIntent().putExtra("buy_result", state);
            replaceFragment(new WzAgencyPayResultFragment(this));
        }
    }

    /**
     * Reports whether a cancel was recorded. The shown code sets the flag only to true and never
     * resets it.
     */
    @Override
    public boolean isHasShowCancelPayDialog() {
        return isPayCancel;
    }

    /**
     * Builds the dialog once and reuses it. The confirm button just dismisses it, and the cancel
     * button calls payHandler.rePayOrder and then dismisses it.
     */
    private void payCancelDialog() {
        if (mCancelPayDialog == null) {
            mCancelPayDialog = new TextDialog(mActivity);
            mCancelPayDialog.setContent(getString(R.string.pay_cancel_order_tip))
                    .showTitle(R.string.tip);
            mCancelPayDialog.setContentTextBg(R.color.order_pay_count);
            mCancelPayDialog.showButton2(
                    mActivity.getResources().getString(R.string.confirm),
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mCancelPayDialog.cancel();
                        }
                    });

            mCancelPayDialog.showButton1(mActivity.getResources().getString(R.string.cancel),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            payHandler.rePayOrder();
                            mCancelPayDialog.cancel();
                        }
                    }
            );
        }
        mCancelPayDialog.show();
    }
}
