/*
 * Hosts a three-tab order screen: a ViewPager holding wait-pay, already-paid and complete order
 * fragments, with a row of clickable headers whose text colour and underline mark the selected
 * tab. Header clicks and swipes both end in updateTitleBarState, which restyles the headers and
 * logs an analytics event. The starting tab comes from the DISPLAY_POS extra. Each header also has
 * a red dot whose visibility mirrors flags read from the application object on every resume, and
 * fragments can ask for a partial refresh through setRedPointState. Leaving by back or by the
 * title bar sets a result carrying an index extra before finishing.
 */
package com.android.cheyooh.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.AgencyAlreadyPayOrderFragment;
import com.android.cheyooh.fragment.AgencyCompleteOrderFragment;
import com.android.cheyooh.fragment.AgencyWaitPayOrderFragment;
import com.android.cheyooh.fragment.BaseAgecnyOrderFragment;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 代办界面
 *
 */

public class AgencyOrderManagerActivity extends FragmentActivity implements View.OnClickListener,
        TitleBarLayout.TitleBarListener {

    /**
     * Tab indices. They must match both the order in which initFragments adds the fragments and
     * the literal cases 0, 1 and 2 in updateTitleBarState.
     */
    public static int PAGE_WAIT_PAY = 0;
    public static int PAGE_ALEADY_PAY = 1;
    public static int PAGE_COMPLETE = 2;
    //默认展示的位置
    public static String DISPLAY_POS = "displayPos";
    private RelativeLayout mAgencyWaitPayLayout;
    private RelativeLayout mAgencyAleadyPayLayout;
    private RelativeLayout mAgencyCompleteLayout;
    private ImageView mAleadyPayPoint;
    private ImageView mCompletePoint;
    private ImageView mWaitPayPoint;
    private ViewPager mViewPager;
    private List<BaseAgecnyOrderFragment> mFragmentList;
    private CheyoohApp app;
    private TextView mAleadyPayTv;
    private TextView mWaitPayTv;
    private TextView mCompleteTv;
    private View mWaitBottomView;
    private View mAleadyPayBottomView;
    private View mCompleteBottomView;
    /**
     * Tab shown when the launching intent has no DISPLAY_POS extra; onCreate replaces it with the
     * extra when one is present.
     */
    private int mCurrentPageIndex = PAGE_WAIT_PAY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agency_order);
        app = (CheyoohApp) getApplication();
        initTitle();
        initView();
        // initFragments must run before displayOnePage, because it creates the mViewPager that
        // displayOnePage drives.
        initFragments();

        // The extra is not range-checked. An index outside 0–2 matches no case in
        // updateTitleBarState, so the headers keep the styling the layout gave them.
        if(getIntent().hasExtra(DISPLAY_POS)) {
            mCurrentPageIndex = getIntent().getIntExtra(DISPLAY_POS, PAGE_WAIT_PAY);
        }
        displayOnePage(mCurrentPageIndex);
    }

    private void initView() {
        mAgencyWaitPayLayout = (RelativeLayout) findViewById(R.id.rl_agency_wait_pay);
        mAgencyAleadyPayLayout = (RelativeLayout) findViewById(R.id.rl_agency_aleady_pay);
        mAgencyCompleteLayout = (RelativeLayout) findViewById(R.id.rl_agency_complete);
        mAgencyWaitPayLayout.setOnClickListener(this);
        mAgencyAleadyPayLayout.setOnClickListener(this);
        mAgencyCompleteLayout.setOnClickListener(this);
        mAleadyPayPoint = (ImageView) findViewById(R.id.iv_aleady_point);
        mCompletePoint = (ImageView) findViewById(R.id.iv_complete_point);
        mWaitPayPoint = (ImageView) findViewById(R.id.iv_wait_pay_point);
        mAleadyPayTv = (TextView) findViewById(R.id.tv_agency_aleady_pay);
        mWaitPayTv = (TextView) findViewById(R.id.tv_wait_pay);
        mCompleteTv = (TextView) findViewById(R.id.tv_agency_complete);
        mWaitBottomView = findViewById(R.id.v_wait_pay);
        mAleadyPayBottomView = findViewById(R.id.v_aleady_pay);
        mCompleteBottomView = findViewById(R.id.v_complete_pay);
    }

    private void initTitle() {
        TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        titleLayout.showBackIndicator(true);
        titleLayout.showNavigation(false);
        titleLayout.setTitleBarListener(this);
        titleLayout.setTitleText(R.string.my_agency_order);
    }

    /**
     * Reads all three dots from the application flags. It is called from onResume, so the dots
     * reflect flag changes made while another screen was in front.
     */
    private void initRedPoints() {
        initAleadyPayRedPoint();
        initCompletRedPoint();
        initWaidPayRedPoint();
    }

    /**
     * 已付款有新订单
     */
    private void initAleadyPayRedPoint() {
        if (app.isHasAgencyNewPay()) {
            mAleadyPayPoint.setVisibility(View.VISIBLE);
        } else {
            mAleadyPayPoint.setVisibility(View.GONE);
        }
    }

    /**
     * 代办完成有新订单
     */
    private void initCompletRedPoint() {
        if (app.isHasAgencyComplete()) {
            mCompletePoint.setVisibility(View.VISIBLE);
        } else {
            mCompletePoint.setVisibility(View.GONE);
        }
    }

    /**
     * 待付款有新订单
     */
    private void initWaidPayRedPoint() {
        if (app.isHasWaitPayOrder()) {
            mWaitPayPoint.setVisibility(View.VISIBLE);
        } else {
            mWaitPayPoint.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        MobclickAgent.onEvent(this, "4_2_6_1");
        // back() sets the result and calls finish() before the framework's own back handling runs,
        // so the caller still receives RESULT_OK with the index extra.
        back();
        super.onBackPressed();
    }

    @Override
    public void onBackClick() {
        back();
    }

    /**
     * Hands RESULT_OK and an intent naming HomePageActivity with index 3 to whichever activity
     * started this one for a result, then finishes.
     */
    private void back() {
        Intent i = new Intent(this, HomePageActivity.class);
        i.putExtra("index", 3);
        setResult(RESULT_OK, i);
        finish();
    }

    @Override
    public void onNaviItemClick(int position) {
    }

    /**
     * Builds the three fragments once, in tab order, and gives the same list to the adapter. As a
     * result, mFragmentList.get(i) is the instance shown on page i.
     */
    private void initFragments() {
        mFragmentList = new ArrayList<BaseAgecnyOrderFragment>();
        mFragmentList.add(new AgencyWaitPayOrderFragment());
        mFragmentList.add(new AgencyAlreadyPayOrderFragment());
        mFragmentList.add(new AgencyCompleteOrderFragment());

        mViewPager = (ViewPager) findViewById(R.id.main_pager);
        mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), mFragmentList));
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Fires on swipes and on setCurrentItem calls that change the page, keeping the header
            // styling in step with the pager.
            @Override
            public void onPageSelected(int position) {
                updateTitleBarState(position);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Each header logs its own event and jumps to its page. These are the same event ids that
        // updateTitleBarState logs for that page.
        switch (v.getId()) {
            case R.id.rl_agency_wait_pay:
                MobclickAgent.onEvent(this, "4_2_6_6");
                displayOnePage(PAGE_WAIT_PAY);
                break;

            case R.id.rl_agency_aleady_pay:
                MobclickAgent.onEvent(this, "4_2_6_5");
                displayOnePage(PAGE_ALEADY_PAY);
                break;

            case R.id.rl_agency_complete:
                MobclickAgent.onEvent(this, "4_2_6_7");
                displayOnePage(PAGE_COMPLETE);
                break;

            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        initRedPoints();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * getItem 获取的是什么Fragment,getCount就是多少个Fragment
     */
    private static class MyAdapter extends FragmentPagerAdapter {
        /**
         * FragmentPagerAdapter calls getItem only for a position whose fragment the
         * FragmentManager does not already hold. Here getItem returns the pre-built instance from
         * the shared list instead of creating a new one.
         */
        private List<BaseAgecnyOrderFragment> mFragments;

        public MyAdapter(FragmentManager fm, List<BaseAgecnyOrderFragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }
    }

    /**
     * 更新标题栏背景
     *
     * @param pageId 哪个页面的背景
     */
    private void updateTitleBarState(int pageId) {
        // Switches on the literals 0–2 rather than the PAGE_ constants. Each case gives exactly
        // one header the selected colour and the only visible underline.
        switch (pageId) {
            case 0:
                MobclickAgent.onEvent(this, "4_2_6_6");
                setTitleBarTextBg(R.color.home_tab_text_selected, R.color.order_id, R.color.order_id,
                        View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
                break;
            case 1:
                MobclickAgent.onEvent(this, "4_2_6_5");
                setTitleBarTextBg(R.color.order_id, R.color.home_tab_text_selected, R.color.order_id,
                        View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
                break;
            case 2:
                MobclickAgent.onEvent(this, "4_2_6_7");
                setTitleBarTextBg(R.color.order_id, R.color.order_id, R.color.home_tab_text_selected,
                        View.INVISIBLE, View.INVISIBLE, View.VISIBLE);
                break;

            default:
                break;
        }
    }

    /**
     * 设置标题下面的背景
     *
     * @param waitColor      文字颜色
     * @param aleadyPayColor
     * @param completeColor
     * @param waitBottomView 下划线可见性
     */
    private void setTitleBarTextBg(int waitColor, int aleadyPayColor, int completeColor, int waitBottomView,
                                   int aleadyPayBottomView, int completeBottomView) {
        // The three colour arguments are resource ids and are resolved here. The last three
        // arguments are View visibility constants passed straight through.
        mWaitPayTv.setTextColor(getResources().getColor(waitColor));
        mAleadyPayTv.setTextColor(getResources().getColor(aleadyPayColor));
        mCompleteTv.setTextColor(getResources().getColor(completeColor));

        mWaitBottomView.setVisibility(waitBottomView);
        mAleadyPayBottomView.setVisibility(aleadyPayBottomView);
        mCompleteBottomView.setVisibility(completeBottomView);
    }

    /**
     * 显示某一个页面
     *
     * @param displayPageId
     */
    private void displayOnePage(int displayPageId) {
        // setCurrentItem does not report onPageSelected when the target is already the current
        // page, for example page 0 at start-up. For that reason the headers are also restyled
        // directly here.
        mViewPager.setCurrentItem(displayPageId);
        updateTitleBarState(displayPageId);
    }

    /**
     * 跳转到代办管理
     *
     * @param context
     */
    public static void gotoAgencyOrderManagerActivity(Context context, int displayPos) {
        Intent intent = new Intent(context, AgencyOrderManagerActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP removes any activities stacked above an existing instance of
        // this screen in the task, so pressing back from here does not return through them.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(DISPLAY_POS, displayPos);
        context.startActivity(intent);
    }

    /**
     * 根据OrderType设置不同的RedPointStatus
     *
     * @param orderType
     */
    public void setRedPointState(BaseAgecnyOrderFragment.OrderType orderType) {
        // Only the already-paid and complete dots are refreshed here. Any other order type leaves
        // the dots as they are until the next onResume.
        if (orderType == BaseAgecnyOrderFragment.OrderType.O_ALEADY_PAY) {
            initAleadyPayRedPoint();
        } else if (orderType == BaseAgecnyOrderFragment.OrderType.O_COMPLETE) {
            initCompletRedPoint();
        }
    }

    /**
     * 显示某一个页面
     *
     * @param displayPageId
     */
    public void displayOnePage(int displayPageId, boolean needReloadData) {
        // An index outside the list makes get throw. The refresh flag is set on the fragment
        // before the page switch, so it is already in place when that fragment is shown.
        BaseAgecnyOrderFragment baseAgecnyOrderFragment = mFragmentList.get(displayPageId);
        if (baseAgecnyOrderFragment != null) {
            baseAgecnyOrderFragment.setNeedRefreshData(needReloadData);
            displayOnePage(displayPageId);
        }
    }
}
