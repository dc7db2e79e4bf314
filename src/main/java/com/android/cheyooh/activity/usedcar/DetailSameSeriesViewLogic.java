/*
 * Builds one horizontal gallery section of related cars for the detail screen and handles taps on
 * it. The constructor stores the list, type and car id, then init inflates the section, sets its
 * title from the type and selects the middle car; getView returns null if init stopped early on a
 * null context or type or an empty list. getTitleForType also sets mFrom, the source value that
 * both tap handlers pass on: tapping a car opens DetailActivity for that car, and tapping the more
 * link opens SimilarCarActivity for the current car.
 */
package com.android.cheyooh.activity.usedcar;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.TextView;

import com.android.cheyooh.Models.UsedCarDetailOtherCarInfo;
import com.android.cheyooh.adapter.DetailSameGalleryAdapter;
import com.android.cheyooh.beijing.R;

import java.util.ArrayList;

//同类车系相关信息处理类
public class DetailSameSeriesViewLogic implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private View mView;
    private ArrayList<UsedCarDetailOtherCarInfo> mInfoList;
    /**
     * Guards onClick against re-entry; it is set at the start of each click and cleared before
     * onClick returns.
     */
    private boolean mIsDoubleClick = false;
    private Gallery mGallery;
    private String mCarId;
    private SameType mType = SameType.SAMEPRICE;
    /**
     * Set by getTitleForType during init: 8 for same price, 7 for same level, 6 for same
     * trademark; it stays 0 if init returned early.
     */
    private int mFrom;
    
    public enum SameType {
        //价格相似
        SAMEPRICE,
        //级别相似
        SAMELEVEL,
        //品牌相似
        SAMETRADEMARK
    }
    
    public DetailSameSeriesViewLogic(Context mContext,
            ArrayList<UsedCarDetailOtherCarInfo> mInfoList, SameType mType,
            String mCarId) {
        this.mInfoList = mInfoList;
        this.mType = mType;
        this.mCarId = mCarId;
        
        init(mContext);
    }

    private void init(Context mContext) {
        if (mContext == null || mType == null || mInfoList == null 
                || mInfoList.size() == 0) {
            return;
        }
        
        mView = LayoutInflater.from(mContext).inflate(
                R.layout.used_car_detail_same_layout, null);
        TextView title = (TextView) mView.findViewById(R.id.used_car_detail_same_layout_title_tv);
        TextView v = (TextView) mView.findViewById(R.id.used_car_detail_same_layout_more_tv);
        mGallery = (Gallery) mView.findViewById(R.id.used_car_detail_same_layout_gallery);
        
        title.setText(getTitleForType(mType));
        
        v.setOnClickListener(this);
        
        DetailSameGalleryAdapter adapter = new DetailSameGalleryAdapter(mContext, mInfoList);
        mGallery.setAdapter(adapter);
        mGallery.setOnItemClickListener(this);
        int size = mInfoList.size();
        // Selects the middle car, the lower of the two middles for an even count: 6 cars select
        // index 2, and 3 cars select index 1.
        mGallery.setSelection((size % 2 == 0) ? ((size - 1) / 2) : (size / 2));
    }

    public View getView() {
        return mView;
    }
    
    private int getTitleForType(SameType type) {
        // -1 is returned only if no case matches.
        int titleId = -1;
        
        switch (type) {
        case SAMEPRICE:
            mFrom = 8;
            titleId = R.string.similar_price;
            break;
        case SAMELEVEL:
            mFrom = 7;
            titleId = R.string.similar_level;
            break;
        case SAMETRADEMARK:
            mFrom = 6;
            titleId = R.string.similar_series;
            break;
        }
        
        return titleId;
    }

    @Override
    public void onClick(View v) {
        if (mIsDoubleClick) {
            return;
        }
        
        mIsDoubleClick = true;
        
        //查看更多
        Intent i = new Intent(mView.getContext(), SimilarCarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("car_id", mCarId);
        // Maps the type to the "date_type" value sent to the similar-car screen.
        int type = SimilarCarActivity.SIMILAR_PRICE;
        switch (mType) {
        case SAMEPRICE:
            type = SimilarCarActivity.SIMILAR_PRICE;
            break;
        case SAMELEVEL:
            type = SimilarCarActivity.SIMILAR_LEVEL;
            break;
        case SAMETRADEMARK:
            type = SimilarCarActivity.SIMILAR_SERIES;
            break;
        // Reached only for a value outside the three cases; it clears the guard and starts
        // nothing.
        default:
            mIsDoubleClick = false;
            return;
        }
        bundle.putInt("date_type", type);
        bundle.putInt("from", mFrom);
        i.putExtras(bundle);
        mView.getContext().startActivity(i);
        
        mIsDoubleClick = false;
    }

    //列表选择
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The tapped car's id and this section's mFrom open a new DetailActivity on top of the
        // current one.
        UsedCarDetailOtherCarInfo info = mInfoList.get(position);
        //启动详情界面
        Intent intent = new Intent(mView.getContext(), DetailActivity.class);
        intent.putExtra(DetailActivity.KEY, info.getCarId());
        intent.putExtra(DetailActivity.KEY_FROM, mFrom);//设置数据源
        mView.getContext().startActivity(intent);
    }
}
