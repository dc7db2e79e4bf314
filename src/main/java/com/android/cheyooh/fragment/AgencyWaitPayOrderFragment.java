/*
 * Shows the orders still waiting for payment, lets the user cancel one order or pay one or all of
 * them, and keeps a running total of fees and penalties. The list comes from the base class's
 * NetTask on a background thread, and onTaskRunSuccessful tells the list load apart from the
 * cancel request by tag. Cancelling runs cancelOrder, then the confirm dialog, then
 * cancelOrderRequest, and the result comes back to onTaskRunSuccessful. Paying runs payOrder (or
 * the pay-all button), then PayDialog, then pay and OrderPayHandler, and the result comes back to
 * onPaycallback. mIsSingleOrder and mPayingOrderId are shared by the dialog listeners and the
 * payment callback, so they must describe the latest payment when the callback arrives.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.AgencyOrderModel;
import com.android.cheyooh.activity.AgencyOrderManagerActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.CancelAgencyOrderNetTask;
import com.android.cheyooh.network.resultdata.AgencyOrderResultData;
import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.pay.OrderPayHandler;
import com.android.cheyooh.pay.OrderPayHandler.IPayCallBack;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.NetTools;
import com.android.cheyooh.view.dialog.PayDialog;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class AgencyWaitPayOrderFragment extends BaseAgecnyOrderFragment implements OnClickListener, IPayCallBack {
    private LinearLayout mListViewLayout;
    private TextView mAllMoneyTv;
    private Button mPayAllBtn;

    private View mView;

    private TextDialog mCancelPayDialog;

    /**
     * Id from the most recently opened cancel dialog. The cancel success handler removes the row
     * matching this field, not the id captured by the request's closure.
     */
    private String mCancelOrderId = "";
    private TextDialog mCancelDialog;
    private PayDialog mPayDialog;

    private NetTask mCancelOrderNetTask;
    /**
     * True while a single order is being paid. payOrder sets it to true, and "pay all" sets it to
     * false after opening the pay dialog, so the analytics events and payment callbacks match the
     * latest kind of payment.
     */
    private boolean mIsSingleOrder = true;
    /**
     * Holds either one order id or the comma-joined id list built by the pay-all button. The
     * pay-dialog listeners read it at click time, not when the dialog is built.
     */
    private String mPayingOrderId = "";
    /**
     * Created lazily by pay() on the first payment and reused after that. onActivityResult skips
     * forwarding while it is still null.
     */
    private OrderPayHandler payHandler;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Once the view exists it is reused: detaching it from its old parent lets the container
        // add it again. The list is loaded only on first creation.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) parent.removeView(mView);
        } else {
            // Order matters: getView builds the base views first, showWaitView needs
            // mListViewLayout from initView, and the network load starts last.
            mView = getView(inflater, R.layout.fragment_agency);
            initView();
            showWaitView();
            getNetData();
        }

        return mView;
    }

    @Override
    protected void showWaitView() {
        super.showWaitView();
        // Also hides this page's own order layout, which the base version doesn't know about.
        mListViewLayout.setVisibility(View.GONE);
    }

    private void initView() {
        mListViewLayout = (LinearLayout) mView.findViewById(R.id.layout_agency_order);
        mAllMoneyTv = (TextView) mView.findViewById(R.id.tv_all_money);
        mPayAllBtn = (Button) mView.findViewById(R.id.btn_pay_all);
        mPayAllBtn.setOnClickListener(this);
    }

    @Override
    protected OrderType getOrderType() {
        return OrderType.O_WAIT_PAY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (mCancelOrderNetTask != null) {
            mCancelOrderNetTask.cancel();
            mCancelOrderNetTask = null;
        }
    }

    @Override
    public void cancelOrder(final String orderId) {
        // Opens nothing when the network check fails.
        if (NetTools.isNetworkAvailableWithToast(mActivity)) {
            MobclickAgent.onEvent(mActivity, "4_2_6_2");
            
            // Kept for the success handler, which uses it to find the model to remove.
            mCancelOrderId = orderId;
            // The dialog is created once, but its content and buttons are reset on every call so
            // the confirm listener captures the current orderId.
            if (mCancelDialog == null) {
                mCancelDialog = new TextDialog(mActivity);
            }

            mCancelDialog.setContent(getString(R.string.agency_cancel_order_tip)).showTitle(R.string.tip);
            mCancelDialog.setContentTextBg(R.color.order_pay_count);

            mCancelDialog.showButton2(mActivity.getResources().getString(R.string.confirm),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mActivity, "4_2_6_2_1");
                            
                            mCancelDialog.cancel();
                            // Closes the dialog before starting the request, which shows its own
                            // progress dialog.
                            cancelOrderRequest(orderId);
                        }
                    });

            mCancelDialog.showButton1(mActivity.getResources().getString(R.string.cancel),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            MobclickAgent.onEvent(mActivity, "4_2_6_2_2");
                            
                            mCancelDialog.cancel();
                        }
                    });

            mCancelDialog.show();
        }
    }

    /**
     * Built once and then only re-shown. The confirm button just closes the dialog, while the
     * cancel button calls payHandler.rePayOrder(), which needs a payment to have started so that
     * payHandler is not null.
     */
    public void payCancelDialog() {
        if (mCancelPayDialog == null) {
            mCancelPayDialog = new TextDialog(mActivity);

            mCancelPayDialog.setContent(getString(R.string.pay_cancel_order_tip)).showTitle(R.string.tip);
            mCancelPayDialog.setContentTextBg(R.color.order_pay_count);

            mCancelPayDialog.showButton2(mActivity.getResources().getString(R.string.confirm),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            mCancelPayDialog.cancel();

                        }
                    });

            mCancelPayDialog.showButton1(mActivity.getResources().getString(R.string.cancel),
                    new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            payHandler.rePayOrder();
                            mCancelPayDialog.cancel();
                        }
                    });
        }

        mCancelPayDialog.show();
    }

    @Override
    public void payOrder(final String orderId) {
        if (NetTools.isNetworkAvailableWithToast(mActivity)) {
            MobclickAgent.onEvent(mActivity, "4_2_6_3");
            
            // The pay-all caller sets this back to false after this method returns.
            mIsSingleOrder = true;
            mPayingOrderId = orderId;

            // The dialog and its three listeners are built once. They read mIsSingleOrder and
            // mPayingOrderId when clicked, so later calls with other ids still pay the current
            // target.
            if (mPayDialog == null) {
                mPayDialog = new PayDialog(mActivity);

                mPayDialog.setZhifubaoClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // pay with zhifubao
                        if (mIsSingleOrder) {
                            MobclickAgent.onEvent(mActivity, "4_2_6_3_1");
                        } else {
                            MobclickAgent.onEvent(mActivity, "4_2_6_4_1");
                        }
                        
                        // This button passes pay type 1 and the yinlian button passes 3. The
                        // dialog is closed after the payment has been started.
                        pay(mPayingOrderId, 1);
                        mPayDialog.cancel();
                    }
                });

                mPayDialog.setYinlianClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mIsSingleOrder) {
                            MobclickAgent.onEvent(mActivity, "4_2_6_3_2");
                        } else {
                            MobclickAgent.onEvent(mActivity, "4_2_6_4_2");
                        }
                        
                        // pay with yinlian
                        pay(mPayingOrderId, 3);
                        mPayDialog.cancel();
                    }
                });

                mPayDialog.setCancelClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        if (mIsSingleOrder) {
                            MobclickAgent.onEvent(mActivity, "4_2_6_3_3");
                        } else {
                            MobclickAgent.onEvent(mActivity, "4_2_6_4_3");
                        }
                        
                        mPayDialog.cancel();

                    }
                });
            }

            mPayDialog.show();
        }
    }
    
    /**
     * Lazily builds the handler with this fragment as its callback, so payment outcomes arrive in
     * onPaycallback.
     */
    private void pay(String orderId, int payType) {
        if (payHandler == null) {
            payHandler = new OrderPayHandler(mActivity);
            payHandler.setPayCallback(this);
        }
        
        payHandler.payOrder(1, orderId, payType);
    }

    @Override
    protected void showListView() {
        hideWaitView();

        mListViewLayout.setVisibility(View.VISIBLE);

    }

    @Override
    protected void showEmptyView() {
        mListViewLayout.setVisibility(View.GONE);
        mLoadingView.showEmptyView(mActivity.getResources().getString(R.string.agency_no_order),
                R.drawable.no_order);
    }

    @Override
    protected void showErrorView() {
        mListViewLayout.setVisibility(View.GONE);
        mLoadingView.showErrorView(null, -1);
    }

    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // The progress dialog is closed whatever the result. An error code of 0 counts as success.
        if (tag == TAG_CANCEL_ORDER) {

            SimpleResultData resultData = (SimpleResultData) engine.getResultData();

            closeProgressDlg();

            if (resultData != null && resultData.getErrorCode() == 0) {
                AgencyOrderModel tempModel = null;
                // Linear search for the first model with the stored id. If none matches, the list
                // is left as is, but the adapter and total are still refreshed.
                for (AgencyOrderModel model : mList) {
                    if (mCancelOrderId.equals(model.getOrderId())) {
                        tempModel = model;
                        break;
                    }
                }
                if (tempModel != null) {
                    mList.remove(tempModel);
                }

                // If the list is now empty, updateAdapter shows the empty view instead of
                // refreshing the adapter.
                updateAdapter(mList);
                updateCountMoney();
                Toast.makeText(mActivity,
                        getResources().getString(R.string.agency_cancel_order_success), Toast.LENGTH_SHORT)
                        .show();
            } else {

                // Shows the server's error tip when there is one, otherwise a generic failure
                // string.
                if (resultData != null && !TextUtils.isEmpty(resultData.getErrorTip())) {
                    Toast.makeText(mActivity, resultData.getErrorTip(), Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mActivity,
                            getResources().getString(R.string.agency_cancel_order_fail), Toast.LENGTH_SHORT)
                            .show();
                }

            }
        }
        
        // Unlike the base version, each response replaces the whole list and no paging state is
        // kept.
        if (tag == TAG_ORDER_LIST) {
            AgencyOrderResultData resultData = (AgencyOrderResultData) engine.getResultData();
            if (resultData == null || resultData.getErrorCode() != 0) {
                showErrorView();
            } else {
                List<AgencyOrderModel> newList = resultData.getAgencyOrders();
                if (newList == null) {
                    showErrorView();
                } else {
                    if (newList.size() > 0) {
                        showListView();
                    } else {
                        showEmptyView();
                    }
                    // Only while the page is visible: clears the app's wait-pay flag and refreshes
                    // the red point for this order type.
                    if (mIsVisibleToUser && mActivity != null && mApp != null) {
                        mApp.setHasWaitPayOrder(false);
                        mActivity.setRedPointState(getOrderType());
                    }
                    // Replaced in place because the adapter was built over this same list.
                    mList.clear();
                    mList.addAll(newList);
                    updateCountMoney();
                    updateAdapter(mList);
                }
            }
        }
    }
    
    /**
     * Sums fee plus penalty over every listed order. For example, orders of 100+20 and 50+0 show
     * 170 in the formatted string.
     */
    private void updateCountMoney() {
        int countMoney = 0;
        for (AgencyOrderModel model : mList) {
            countMoney += model.getFee() + model.getPenalty();
        }
        
        mAllMoneyTv.setText(getResources().getString(R.string.agency_order_all_count, countMoney));
    }

    @Override
    public void onTaskRunError(int tag) {
        // A failed or canceled cancel request only closes the progress dialog, with no toast. A
        // failed list load shows the error view.
        if (tag == TAG_CANCEL_ORDER) {
            closeProgressDlg();
        } else if (tag == TAG_ORDER_LIST) {
            showErrorView();
        }
    }

    @Override
    public void onTaskRunCanceled(int tag) {
        if (tag == TAG_CANCEL_ORDER) {
            closeProgressDlg();
        } else if (tag == TAG_ORDER_LIST) {
            showErrorView();
        }
    }

    /**
     * Keeps footer loading off. The base class reads this only when more pages remain.
     */
    @Override
    protected boolean needRefreshOnFooter() {
        return false;
    }

    @Override
    protected void loadAgencyList() {
        // Runs the task built by initNetEngine without setting a page index, so reloadData repeats
        // the same request.
        new Thread(mNetTask).start();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pay_all:
            if (NetTools.isNetworkAvailableWithToast(mActivity)) {
                MobclickAgent.onEvent(mActivity, "4_2_6_4");
                
                // Builds a comma-separated id list such as "a,b,". The trailing comma is then
                // dropped. An empty mList has nothing to pay.
                if (mList.isEmpty()) break;
                StringBuffer orders = new StringBuffer();
                for (AgencyOrderModel m : mList) {
                    orders.append(m.getOrderId());
                    orders.append(",");
                }
                
                orders.deleteCharAt(orders.length() - 1);
                
                // payOrder sets mIsSingleOrder to true, so it is flipped to false afterwards to
                // mark the payment as pay-all. This runs even if payOrder opened no dialog.
                payOrder(orders.toString());
                
                mIsSingleOrder = false;
            }
            break;

        default:
            break;
        }
    }
    
    /**
     * Shows progress, then keeps the task in a field so that onDestroy can cancel it. The result
     * returns tagged TAG_CANCEL_ORDER.
     */
    private void cancelOrderRequest(String orderId) {
        showProgressDlg(R.string.agency_canceling_order);

        CancelAgencyOrderNetTask cancelAgencyOrderNetTask = new CancelAgencyOrderNetTask(orderId);

        mCancelOrderNetTask = new NetTask(mActivity, cancelAgencyOrderNetTask, TAG_CANCEL_ORDER);
        mCancelOrderNetTask.setListener(this);
        new Thread(mCancelOrderNetTask).start();
    }

    @Override
    public void onPaycallback(int state) {
        switch (state) {
        // paid: drop the paid orders and switch to the already-paid page
        case 1:
        case 3:
            // A single payment removes the first order whose id equals mPayingOrderId. A pay-all
            // payment clears the list, since every listed id was in the batch.
            if (mIsSingleOrder) {
                AgencyOrderModel delete = null;
                
                for (AgencyOrderModel m : mList) {
                    if (m.getOrderId().equals(mPayingOrderId)) {
                        delete = m;
                        break;
                    }
                }
                
                if (delete != null) {
                    mList.remove(delete);
                }
            } else {
                mList.clear();
            }
            updateAdapter(mList);
            updateCountMoney();
            
            if (mActivity != null) {
                mActivity.displayOnePage(AgencyOrderManagerActivity.PAGE_ALEADY_PAY, true);
            }
            break;
        // payment failed: mark the affected orders
        case 2:
            // Pay-all marks every order as failed. A single payment marks only the first order
            // with the paying id and then stops.
            for (AgencyOrderModel m : mList) {
                if (!mIsSingleOrder) {
                    m.setOrderState(AgencyOrderModel.OrderState.O_S_PAY_FAIL);
                } else if (m.getOrderId().equals(mPayingOrderId)) {
                    m.setOrderState(AgencyOrderModel.OrderState.O_S_PAY_FAIL);
                    break;
                }
            }
            
            updateAdapter(mList);
            updateCountMoney();
            break;

        default:
            break;
        }
    }
    
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.e("onActivityResult ", "data :" + data);
        // Results are passed on only once a payment has created the handler.
        if (payHandler != null) {
            payHandler.onActivityResult(requestCode, resultCode, data);
        }
    }
}
