/*
 * Shows the user's cars as pages of a ViewPager, with previous/next arrows and the query_wz,
 * cal_ins and car_mgr buttons that report to a CarsViewListener. setCarsList rebuilds every page
 * from the given list. mCurrentIndex, updated by the page listener, is shared by the arrows, the
 * arrow visibility and the callbacks, which pass the car on the current page. With no cars the
 * pager is empty, both arrows are hidden, and a tap anywhere on the layout reports
 * onEmptyCarViewClicked.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.adapter.SimplePagerAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.Config;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.UITools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class HomePageCarsLayout extends RelativeLayout implements View.OnClickListener {

    private static final String TAG = "HomePageCarsLayout";
    private List<UserCarInfo> mCarList;
    private Context mContext;
    private ViewPager mCarsPager;
    /**
     * Index of the selected car page; it is clamped when a shorter list is loaded.
     */
    private int mCurrentIndex;
    private CarsViewListener mListener;
    private ImageView mPrevButton;
    private ImageView mNextButton;

    public HomePageCarsLayout(Context context) {
        super(context);
        mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.home_page_cars_layout, this);

        mCarsPager = (ViewPager) findViewById(R.id.home_page_cars_pager);
        mPrevButton = (ImageView) findViewById(R.id.home_page_cars_prev_car);
        mNextButton = (ImageView) findViewById(R.id.home_page_cars_next_car);
        mPrevButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        findViewById(R.id.home_page_cars_query_wz).setOnClickListener(this);
        findViewById(R.id.home_page_cars_cal_ins).setOnClickListener(this);
        findViewById(R.id.home_page_cars_car_mgr).setOnClickListener(this);

        mCarsPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int arg0) {
                mCurrentIndex = arg0;
                setButtonVisibility();
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    public UserCarInfo getCurrentCar() {
        // Returns null when no list is set or the index is past its end.
        return (mCarList != null && mCarList.size() > mCurrentIndex) ? mCarList.get(mCurrentIndex)
                : null;
    }

    public void setCarsList(List<UserCarInfo> list) {
        // The list is kept as given and used at once to build the pages.
        mCarList = list;
        reloadCarPager();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reports the size minus 20 dp, and only when both sides are non-zero and a listener is
        // set; e.g. 1080x600 px at density 3 gives 1080x540.
        if (mListener != null && w != 0 && h != 0) {
            mListener.onFinishGetCarsLayoutSize(w, h - UITools.dip2px(mContext, 20));
        }
    }

    public interface CarsViewListener {
        void onChangeCoverImageButtonClicked(UserCarInfo car);

        void onCarManageButtonClicked();

        void onQueryWeizhangButtonClicked(UserCarInfo car);

        void onCalculateInsuranceButtonClicked(UserCarInfo car);

        void onEmptyCarViewClicked();

        void onFinishGetCarsLayoutSize(int width, int height);
    }

    public void setListener(CarsViewListener listener) {
        mListener = listener;
    }

    private void reloadCarPager() {
        if (mCarList == null || mCarList.size() == 0) {
            LogUtil.d(TAG, "no cars data");
            List<View> array = new ArrayList<View>();
            mCarsPager.setAdapter(new SimplePagerAdapter(array));
            // In the empty state the whole layout becomes the click target; the branch below
            // clears it again when cars exist.
            setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onEmptyCarViewClicked();
                    }
                }
            });
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            setOnClickListener(null);
            List<View> array = new ArrayList<View>();
            for (int i = 0; i < mCarList.size(); i++) {
                UserCarInfo car = mCarList.get(i);
                View v = LayoutInflater.from(mContext)
                        .inflate(R.layout.home_page_car_item_layout, null);
                View layout = v.findViewById(R.id.home_page_car_item_view);
                ImageView cover = (ImageView) v.findViewById(R.id.home_page_car_item_cover);
                TextView lpn = (TextView) v.findViewById(R.id.home_page_car_item_lpn);
                TextView wzCount = (TextView) v.findViewById(R.id.home_page_car_item_wz_count);

                lpn.setText(car.getLpn());
                wzCount.setVisibility(View.VISIBLE);
                // The count must be an integer string. Zero or less shows "0" in green, and a
                // higher count shows as given in orange-red.
                if (Integer.parseInt(car.getIllegalCount()) <= 0) {
                    wzCount.setText("0");
                    wzCount.setTextColor(0xFF0F7416);
                } else {
                    wzCount.setText(car.getIllegalCount());
                    wzCount.setTextColor(0xFFD94900);
                }
                // Each cover is read from a file named after the car id in Config.ROOT_DIR, e.g.
                // id 12 gives ROOT_DIR/12.jpg.
                File file = new File(Config.ROOT_DIR + File.separator + car.getCarId() + ".jpg");
                // The shared loader's cache is cleared before each cover load, so the cover is
                // read afresh from the file rather than from what the loader held.
                AsyncImageLoader.getInstance(mContext).clearCache();
                AsyncImageLoader.getInstance(mContext).displayImage(file.getAbsolutePath(), cover,
                        R.drawable.default_cover1, false);
                // Item taps reach this class's onClick under the home_page_car_item_view id.
                layout.setOnClickListener(this);

                array.add(layout);
            }
            mCarsPager.setAdapter(new SimplePagerAdapter(array));
            // Keeps the old page when it still exists, otherwise moves to the last one, e.g. index
            // 3 with 2 cars becomes 1.
            if (mCurrentIndex >= array.size()) {
                mCurrentIndex = array.size() - 1;
            }
            mCarsPager.setCurrentItem(mCurrentIndex);
            setButtonVisibility();
        }
    }

    /**
     * The previous arrow is hidden on the first page and the next arrow on the last; with one car
     * both are hidden.
     */
    private void setButtonVisibility() {
        if (mCarList == null || mCarList.size() == 0) {
            mPrevButton.setVisibility(View.GONE);
            mNextButton.setVisibility(View.GONE);
        } else {
            mPrevButton.setVisibility((mCurrentIndex == 0) ?
                    View.GONE : View.VISIBLE);
            mNextButton.setVisibility((mCurrentIndex == mCarList.size() - 1) ?
                    View.GONE : View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Prev and next move one page with animation; ViewPager clamps out-of-range targets, and
        // the arrows are hidden at the ends anyway. The other cases pass the current car, or null
        // when no list is set, to the listener.
        switch (v.getId()) {
            case R.id.home_page_car_item_view:
                if (mListener != null) {
                    UserCarInfo car = null;
                    if (mCarList != null && mCarList.size() > 0) {
                        car = mCarList.get(mCurrentIndex);
                    }
                    mListener.onChangeCoverImageButtonClicked(car);
                }
                break;
            case R.id.home_page_cars_prev_car:
                mCarsPager.setCurrentItem(mCurrentIndex - 1, true);
                break;
            case R.id.home_page_cars_next_car:
                mCarsPager.setCurrentItem(mCurrentIndex + 1, true);
                break;
            case R.id.home_page_cars_query_wz:
                if (mListener != null) {
                    UserCarInfo car = null;
                    if (mCarList != null && mCarList.size() > mCurrentIndex) {
                        car = mCarList.get(mCurrentIndex);
                    }
                    mListener.onQueryWeizhangButtonClicked(car);
                }
                break;
            case R.id.home_page_cars_cal_ins:
                if (mListener != null) {
                    UserCarInfo car = null;
                    if (mCarList != null && mCarList.size() > 0) {
                        car = mCarList.get(mCurrentIndex);
                    }
                    mListener.onCalculateInsuranceButtonClicked(car);
                }
                break;
            case R.id.home_page_cars_car_mgr:
                if (mListener != null) {
                    mListener.onCarManageButtonClicked();
                }
                break;
            default:
                break;
        }
    }
}
