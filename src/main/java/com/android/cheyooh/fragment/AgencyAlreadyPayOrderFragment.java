/*
 * Lists the agency orders of the already-paid type through the base order fragment and adds a
 * refund flow. The root view is inflated once and reused on later onCreateView calls, and data
 * loads only when the tab becomes visible. applyRefund logs an analytics event and opens
 * RefundActivity with the order id. When RefundActivity returns OK with an id, the matching order
 * in mList is marked refunded and the list is redrawn.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.cheyooh.Models.AgencyOrderModel;
import com.android.cheyooh.activity.RefundActivity;
import com.android.cheyooh.beijing.R;
import com.umeng.analytics.MobclickAgent;

public class AgencyAlreadyPayOrderFragment extends BaseAgecnyOrderFragment {

	private View mView;
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.e("currentPoint", "AgencyAlreadyPayOrderFragment onCreateView( )");
			// The cached view is detached from its previous parent before reuse, because Android
			// will not add a view that already has a parent.
			if(mView!=null){
				ViewGroup parent=(ViewGroup)mView.getParent();
				if (parent != null) parent.removeView(mView);
				return mView;
			}	
		 mView =  getView(inflater, R.layout.fragment_agency_aleady_pay);
		
		return mView;
	}

	@Override
	protected OrderType getOrderType() {
		return OrderType.O_ALEADY_PAY;
	}
	
	
	@Override
    public void applyRefund(String orderId){
        MobclickAgent.onEvent(mActivity, "4_2_6_5_1");
        
        Intent i = new Intent(mActivity, RefundActivity.class);
        i.putExtra(RefundActivity.ORDER_ID, orderId);
        // Request code 1 is the value onActivityResult checks before reading the refunded order
        // id.
        this.startActivityForResult(i, 1);
    }
	
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(resultCode == Activity.RESULT_OK){
            if(requestCode == 1){
                String refundId = data.getStringExtra(RefundActivity.ORDER_ID);
                if(!TextUtils.isEmpty(refundId)){
                    // Only the first order with a matching id is updated; updateAdapter runs even
                    // when none matched.
                    for(AgencyOrderModel oModel : mList){
                        if(oModel.getOrderId().equals(refundId)){
                            oModel.setOrderState(AgencyOrderModel.OrderState.O_S_REFUND);
                            break;
                        }
                    }
                    
                    updateAdapter(mList);
                }
            }
        }
    }
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Read before mIsVisibleToUser is set to the new visibility.
		boolean needRefreshData = isNeedRefreshData();
		mIsVisibleToUser = isVisibleToUser;
		if (mIsVisibleToUser) {
			// Loads when the tab becomes visible and either nothing has loaded yet or a refresh is
			// needed. A refresh also marks first loading, starts the header refresh, and shows the
			// wait view only when the view exists and the list is empty. Both paths restart from
			// page 0.
			if (!mLoadedData || needRefreshData) {
				if(needRefreshData){
					mIsFirstLoading = true;
					mListView.startHeaderRefresh();
					if(mView != null && mList.size() == 0){
						showWaitView();
					}
				}
				mPageIndex = 0;
				getNetData();
				mLoadedData = true;
			}
		}
	}
}
