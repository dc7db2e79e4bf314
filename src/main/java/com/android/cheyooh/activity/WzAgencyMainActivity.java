/*
 * Hosts a three-step agency flow (list, order confirmation, payment) as fragments swapped into one
 * container, plus a three-item navigation strip that highlights every step up to the current one.
 * replaceFragment changes steps: it records the fragment in currentFragment, commits the swap and
 * recolors the strip. The hardware back key and the title bar back arrow both go to backClick,
 * which reads currentFragment to decide whether to close at once or, on the payment step, to ask
 * the user first.
 */
package com.android.cheyooh.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.WzAgencyBaseFragment;
import com.android.cheyooh.fragment.WzAgencyListFragment;
import com.android.cheyooh.fragment.WzAgencyOrderConfirmFragment;
import com.android.cheyooh.fragment.WzAgencyPayFragment;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * 违章代办的主体activity，里面包含了各个具体模块的fragment
 * 
 */
public class WzAgencyMainActivity extends FragmentActivity implements TitleBarLayout.TitleBarListener{
	public static String REQUEST_ID = "requestId";
	
	/**当前正在显示的Fragment */
	private WzAgencyBaseFragment currentFragment;
	private TextView txtSelectAgency;
	private TextView txtSubmitOrder;
	private TextView txtPay;
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.agency_main);
		initTitle();
		// initNavigation has to run before the first replaceFragment, because
		// updateNavigationStatus writes to the three TextViews it looks up and would hit null
		// fields otherwise.
		initNavigation();
		replaceFragment(new WzAgencyListFragment());
    }
	
	/** 初始化标题栏 */
	private void initTitle() {
		TitleBarLayout titleBar = (TitleBarLayout)findViewById(R.id.title_layout1);
		titleBar.showNavigation(false);
		titleBar.showBackIndicator(true);
		titleBar.setTitleText(R.string.agency);
		titleBar.setTitleBarListener(this);
	}
	
	@Override
	public void onBackPressed() {
		// Routed through the same logic as the title bar back arrow, so both exits log the same
		// analytics event and show the same payment dialog.
		backClick();
	}
	
	/**处理返回按钮事件 */
	private void backClick() {
		if (currentFragment instanceof WzAgencyListFragment) {		// 如果当前是违章代办列表页面
			MobclickAgent.onEvent(this, "1_9_1");
			finish();
		} else if (currentFragment instanceof WzAgencyOrderConfirmFragment) {	// 如果当前是确认信息页面
			MobclickAgent.onEvent(this, "1_9_2_1");
			finish();		// 退出本类
		} else if (currentFragment instanceof WzAgencyPayFragment) {	// 如果当前是支付页面
			MobclickAgent.onEvent(this, "1_9_2_3_1");
			// On the payment step the first back press opens a confirmation dialog instead of
			// leaving; once the fragment reports the dialog was already shown, back closes the
			// activity directly.
			if (!currentFragment.isHasShowCancelPayDialog()) {	// 如果还没显示过弹框
				final TextDialog dlg = new TextDialog(this);
				dlg.setContentTextBg(R.color.red);
				dlg.setContent(getString(R.string.order_tip)).showTitle(R.string.tip);
				// The first button logs its event and finishes the activity, abandoning the
				// payment; the dialog is dismissed afterwards so it does not outlive the closing
				// window.
				dlg.showButton1(getString(R.string.give), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(WzAgencyMainActivity.this, "1_9_2_3_1_1");
						finish();
						dlg.dismiss();
					}
				});
				dlg.showButton2(getString(R.string.agency_continue), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(WzAgencyMainActivity.this, "1_9_2_3_1_2");
						// Continuing only closes the dialog, so the user stays on the payment
						// fragment.
						dlg.cancel();
					}
				});
				dlg.show();
			}  else { // 已有弹窗
				finish();		// 当前activity退出
			}
		} else {
			finish();
		}
	}
	
	/** 初始化导航条的内容数据 */
	private void initNavigation() {
		txtSelectAgency = (TextView) findViewById(R.id.txtSelectAgency);
		txtSubmitOrder = (TextView) findViewById(R.id.txtSubmitOrder);
		txtPay = (TextView) findViewById(R.id.txtPay);
	}

	/** 根据fragment的改变更新导航条的状态   */
	private void updateNavigationStatus(Fragment fragment) {
		// Each step colors its own label and all earlier ones blue and the later ones grey, e.g.
		// on confirmation the first two are blue and only Pay stays grey; a fragment of any other
		// type leaves the strip unchanged.
		if (fragment instanceof WzAgencyListFragment) {
			txtSelectAgency.setTextColor(getResources().getColor(R.color.blue));
			txtSubmitOrder.setTextColor(getResources().getColor(R.color.text_grey));
			txtPay.setTextColor(getResources().getColor(R.color.text_grey));
			// Only the last two labels get their left icon swapped between the plain and selected
			// drawable; the first label is blue in every branch and keeps its layout icon.
			ActivityUtil.setTextViewDrawable(this, txtSubmitOrder, R.drawable.agency_menu, ActivityUtil.LEFT);
			ActivityUtil.setTextViewDrawable(this, txtPay, R.drawable.agency_menu, ActivityUtil.LEFT);
		} else if (fragment instanceof WzAgencyOrderConfirmFragment) {
			txtSelectAgency.setTextColor(getResources().getColor(R.color.blue));
			txtSubmitOrder.setTextColor(getResources().getColor(R.color.blue));
			txtPay.setTextColor(getResources().getColor(R.color.text_grey));
			ActivityUtil.setTextViewDrawable(this, txtSubmitOrder, R.drawable.agency_men_selected, ActivityUtil.LEFT);
			ActivityUtil.setTextViewDrawable(this, txtPay, R.drawable.agency_menu, ActivityUtil.LEFT);
		} else if (fragment instanceof WzAgencyPayFragment) {
			txtSelectAgency.setTextColor(getResources().getColor(R.color.blue));
			txtSubmitOrder.setTextColor(getResources().getColor(R.color.blue));
			txtPay.setTextColor(getResources().getColor(R.color.blue));
			ActivityUtil.setTextViewDrawable(this, txtSubmitOrder, R.drawable.agency_men_selected, ActivityUtil.LEFT);
			ActivityUtil.setTextViewDrawable(this, txtPay, R.drawable.agency_men_selected, ActivityUtil.LEFT);
		}
	}
	
	/**
	 * 替换当前显示的Fragment，并更新导航条状态
	 * 
	 * @param fragment 要显示的Fragment
	 */
	public void replaceFragment(WzAgencyBaseFragment fragment) {
        currentFragment = fragment;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.wz_agent_frament, currentFragment);
        // commitAllowingStateLoss does not throw if called after the state has been saved, but
        // such a swap can be lost if the activity is later recreated from that state.
        ft.commitAllowingStateLoss();
        updateNavigationStatus(fragment);
	}

	@Override
	public void onBackClick() {
		backClick();
	}

	/**
	 * The navigation row of the title bar is hidden in initTitle, so there are no items to handle.
	 */
	@Override
	public void onNaviItemClick(int position) {
		
	}
}
