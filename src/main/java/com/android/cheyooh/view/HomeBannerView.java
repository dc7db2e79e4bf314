/*
 * Hosts a looping ViewPager of home banners above a RadioGroup that holds one indicator button per
 * banner. It starts with a weather placeholder and an oil placeholder, so both cards show before
 * any banner list arrives. The setters pass banners, weather/oil data, city and listener on to the
 * HomeBannerPagerAdapter. After startSwitch a Timer advances the page every 3.5 seconds, posting
 * each change to the main thread through a Handler. A touch-down pauses it, and release or cancel
 * restarts it.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.cheyooh.Models.HomeBanner;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.resultdata.WeatherOilResultData;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.UITools;
import com.imbryk.viewPager.LoopViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class HomeBannerView extends LinearLayout implements ViewPager.OnPageChangeListener {

    private List<HomeBanner> mBanners;
    private HomeBannerPagerAdapter mAdapter;
    private LoopViewPager mViewPager;
    private RadioGroup mRadioGroup;
    /**
     * Last selected pager position; it picks the checked indicator and the next auto-switch
     * target.
     */
    private int mCurrentIndex = 0;
    private AsyncImageLoader mImageLoader;
    /**
     * Bound to the looper of the thread that constructs the view, so posted runnables run there
     * rather than on the Timer thread.
     */
    private Handler mHandler = new Handler();
    private Timer mTimer;

    public HomeBannerView(Context context) {
        super(context);
        init();
    }

    public HomeBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mImageLoader = AsyncImageLoader.getInstance(getContext());
        View view = LayoutInflater.from(getContext()).inflate(R.layout.home_banner_layout, null);
        mViewPager = (LoopViewPager) view.findViewById(R.id.home_banner_viewpager);
        mRadioGroup = (RadioGroup) view.findViewById(R.id.home_banner_radiogroup);
        addView(view);

        HomeBanner wb = new HomeBanner();
        wb.setType(1);
        HomeBanner ob = new HomeBanner();
        ob.setType(2);
        mBanners = new ArrayList<HomeBanner>();
        mBanners.add(wb);
        mBanners.add(ob);

        mAdapter = new HomeBannerPagerAdapter(getContext(), mImageLoader);
        // Needs mBanners filled first, since the indicator count comes from it.
        updateRadioGroup();
        mAdapter.setBanners(mBanners);
        mViewPager.setAdapter(mAdapter);
        mViewPager.setOnPageChangeListener(this);
    }

    /**
     * Rebuilds the indicators from scratch and hides them for fewer than two banners.
     * mCurrentIndex must be below the new banner count for the checked-button lookup.
     */
    private void updateRadioGroup() {
        mRadioGroup.removeAllViews();
        if (mBanners.size() < 2) {
            mRadioGroup.setVisibility(View.GONE);
        } else {
            mRadioGroup.setVisibility(View.VISIBLE);
            for (int i = 0; i < mBanners.size(); i++) {
                mRadioGroup.addView(createRadioButton());
            }
            ((RadioButton) mRadioGroup.getChildAt(mCurrentIndex)).setChecked(true);
        }
    }

    private RadioButton createRadioButton() {
        RadioButton btn = new RadioButton(getContext());
        // Each indicator is 10 dp wide, converted to pixels for the current density.
        btn.setLayoutParams(new RadioGroup.LayoutParams(UITools.dip2px(getContext(), 10),
                LayoutParams.WRAP_CONTENT));
        btn.setGravity(Gravity.BOTTOM);
        btn.setButtonDrawable(R.drawable.radio_btn_selector);
        return btn;
    }

    public void setBanners(List<HomeBanner> banners) {
        // A null or empty list is ignored, so the previous banners, initially the two
        // placeholders, stay.
        if (banners == null || banners.size() == 0) {
            return;
        }
        mBanners = banners;
        mAdapter.setBanners(banners);
        // Setting the adapter again makes the pager rebuild its pages from the new list.
        mViewPager.setAdapter(mAdapter);
        updateRadioGroup();
    }

    public void setListener(HomeBannerListener l) {
        mAdapter.setListener(l);
    }

    public void setWeatherAndOil(WeatherOilResultData data) {
        if (mViewPager.getAdapter() == null) {
            mViewPager.setAdapter(mAdapter);
        }
        mAdapter.setWeatherOil(data);
    }

    public void startSwitch() {
        // Cancelling first keeps repeated calls from leaving several timers running; the first
        // switch comes 3500 ms after the call, then every 3500 ms.
        stopSwitch();
        mTimer = new Timer();
        mTimer.schedule(new AutoPageChangeTask(), 3500, 3500);
    }

    public void stopSwitch() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override
    public void onPageSelected(int arg0) {
        // The pager position is used directly as the indicator child index.
        mCurrentIndex = arg0;
        ((RadioButton) mRadioGroup.getChildAt(arg0)).setChecked(true);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Only pauses and resumes auto-switching; the touch itself is still handled by the default
        // interception.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopSwitch();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                startSwitch();
                break;
            default:
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    public interface HomeBannerListener {
        void onCityChoose();

        void onWeatherDetail();
        void onBannerClicked(int type,String clickUrl,String picUrl);
    }

    public void setCity(String city) {
        mAdapter.setCity(city);
    }

    /**
     * Runs on the Timer's own thread, so it computes the next position there and posts the page
     * change to mHandler. The target is one past mCurrentIndex, with no bound applied here.
     */
    private class AutoPageChangeTask extends TimerTask {
        public void run() {
            if (mBanners != null) {
                int selectIndex = mCurrentIndex + 1;
                final int index = selectIndex;
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        mViewPager.setCurrentItem(index, true);
                    }
                });
            }
        }
    }
}
