/*
 * A pop-up list of the user's cars that leaves out the current car and reports the car the user
 * taps. The constructor hides the view and builds a ListView backed by a QueryCarSelectionAdapter.
 * setCarList stores the full list, and setCurrCar copies it without the current car and refreshes
 * the adapter, so setCarList must come first. show and dismiss animate the view in and out, and a
 * tap on a row notifies the listener and then dismisses.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.adapter.QueryCarSelectionAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CarSelectionView extends RelativeLayout implements AdapterView.OnItemClickListener {
    
    private static final String TAG = CarSelectionView.class.getSimpleName();

    private OnCarSelectedListener mListener;
    
    private ListView mListView;
    private QueryCarSelectionAdapter mAdapter;
    
    /**
     * Kept as the caller's list and only read here; setCurrCar builds the filtered mCarList from
     * it.
     */
    private List<UserCarInfo> mOriginalCarList;
    private UserCarInfo mUserCar;
    /**
     * This is the list given to the adapter, so its indices match the row positions that
     * onItemClick receives.
     */
    private List<UserCarInfo> mCarList = new ArrayList<UserCarInfo>();
    
    public CarSelectionView(Context context) {
        this(context, null);
    }
    
    public CarSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Starting GONE lets the first show() call pass its visibility check and animate in.
        this.setVisibility(View.GONE);
        createListView();
    }
   
    private void createListView() {
        mListView = new ListView(getContext());
        mListView.setCacheColorHint(Color.parseColor("#00000000"));
        mListView.setDivider(getResources().getDrawable(R.drawable.list_divier));
        mListView.setSelector(R.drawable.transparent);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mListView.setLayoutParams(lp);
        mListView.setOnItemClickListener(this);
        
        mAdapter = new QueryCarSelectionAdapter(getContext());
        mListView.setAdapter(mAdapter);
        
        addView(mListView);
    }
    
    public void setCarList(List<UserCarInfo> carList) {
        mOriginalCarList = carList;
    }
    
    /**
     * Filtering is redone on each call: clear, copy everything, then drop the current car with
     * List.remove, which uses equals and removes only the first match. For example, three cars
     * with the second one current leave two rows.
     */
    public void setCurrCar(UserCarInfo car) {
        mUserCar = car;
        
        if (mCarList == null) {
            mCarList = new ArrayList<UserCarInfo>();
        } else {
            mCarList.clear();
        }
        mCarList.addAll(mOriginalCarList);
        mCarList.remove(mUserCar);
        
        mAdapter.setList(mCarList);
        mAdapter.notifyDataSetChanged();
    }
    
    public void show() {
        // While the view is visible, repeated calls are ignored so the scale-in animation does not
        // restart; dismiss has no such check.
        if (this.getVisibility() == View.GONE) {
            show(true);
        }
    }
    
    public void dismiss() {
        show(false);
    }
    
    /**
     * x and y are compared in window coordinates. For example, a 300x400 view placed at (100,200)
     * spans 100..400 by 200..600, so (150,250) is inside and (450,250) is not.
     */
    public boolean contains(float x, float y) {
        final int[] coordinate = new int[2];
        this.getLocationInWindow(coordinate);

        final float left = coordinate[0];
        final float right = left + this.getWidth();
        final float top = coordinate[1];
        final float bottom = top + this.getHeight();
        final RectF rect = new RectF(left, top, right, bottom);

        final boolean ret = rect.contains(x, y);
        LogUtil.d(TAG, "contains ret:" + ret);
        
        return ret;
    }
    
    private void show(final boolean isShow) {
        Animation anim;
        if (isShow) {
            // The view is made visible before the scale-in starts so the animation can be drawn.
            this.setVisibility(View.VISIBLE);
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_layout_scale_in);
            anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), 
                    android.R.anim.overshoot_interpolator));
        } else {
            anim = AnimationUtils.loadAnimation(getContext(), R.anim.pop_layout_scale_out);
            anim.setInterpolator(AnimationUtils.loadInterpolator(getContext(), 
                    android.R.anim.anticipate_overshoot_interpolator));
        }
        
        anim.setAnimationListener(new Animation.AnimationListener() {
            
            @Override
            public void onAnimationStart(Animation animation) {
            }
            
            @Override
            public void onAnimationRepeat(Animation animation) {
            }
            
            @Override
            public void onAnimationEnd(Animation animation) {
                // hide only after the scale-out animation has finished
                if (!isShow) {
                    CarSelectionView.this.setVisibility(View.GONE);
                }
            }
        });
        this.startAnimation(anim);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mCarList != null && mListener != null) {
            // The position indexes mCarList, which is the same list the adapter shows.
            final UserCarInfo car = mCarList.get(position);
            mListener.onSelected(this, car);
        }
        // The list closes after any tap, even when no listener is set.
        dismiss();
    }
    
    public void setOnCarSelectedListener(OnCarSelectedListener listener) {
        mListener = listener;
    }
    
    public interface OnCarSelectedListener {
        void onSelected(CarSelectionView view, UserCarInfo car);
    }
}
