/*
 * Supplies a fixed grid of nearby-service search categories, each pairing a display name with a
 * poiValue code. The constructor calls getData once to build the nine entries in order, and the
 * grid shows only each entry's name. The paired code stays on the item for any code that reads
 * mList or getItem. Each getView call inflates a fresh cell.
 */
package com.android.cheyooh.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.cheyooh.Models.NearByServicePOI;
import com.android.cheyooh.beijing.R;

import java.util.ArrayList;
import java.util.List;

public class NearByServiceAdaper extends BaseAdapter {

	/**
	 * Public and mutable; getData fills it from the constructor, and getCount follows its current
	 * size.
	 */
	public List<NearByServicePOI> mList = new ArrayList<NearByServicePOI>();
	public Context mContext;
	private LayoutInflater mInflater;

	public NearByServiceAdaper(Context context) {
		mContext = context;
		mInflater = LayoutInflater.from(mContext);
		getData();
	}
	/**
	 * Appends nine NearByServicePOI entries, each with a searchName for display and a poiValue
	 * code. The order of the add calls sets the order of the grid cells, so inserting an entry
	 * shifts every later position.
	 */
	private void getData() {
		NearByServicePOI nearByServicePOI = new NearByServicePOI();
		nearByServicePOI.searchName = "加油站";
		nearByServicePOI.poiValue = "010100";
		mList.add(nearByServicePOI);
		
		NearByServicePOI nearByServicePOI1 = new NearByServicePOI();
		nearByServicePOI1.searchName = "停车场";
		nearByServicePOI1.poiValue = "150900";
		mList.add(nearByServicePOI1);
		
		NearByServicePOI nearByServicePOI2= new NearByServicePOI();
		nearByServicePOI2.searchName = "洗车店";
		nearByServicePOI2.poiValue = "010500";
		mList.add(nearByServicePOI2);
		
		NearByServicePOI nearByServicePOI3 = new NearByServicePOI();
		nearByServicePOI3.searchName = "银行";
		nearByServicePOI3.poiValue = "160100";
		mList.add(nearByServicePOI3);
		
		NearByServicePOI nearByServicePOI4 = new NearByServicePOI();
		nearByServicePOI4.searchName = "4S店";
		nearByServicePOI4.poiValue = "";
		mList.add(nearByServicePOI4);
		
		NearByServicePOI nearByServicePOI5 = new NearByServicePOI();
		nearByServicePOI5.searchName = "汽车维修店";
		nearByServicePOI5.poiValue = "030000";
		mList.add(nearByServicePOI5);
		
		NearByServicePOI nearByServicePOI6 = new NearByServicePOI();
		nearByServicePOI6.searchName = "交管局";
		nearByServicePOI6.poiValue = "";
		mList.add(nearByServicePOI6);
		
		NearByServicePOI nearByServicePOI7 = new NearByServicePOI();
		nearByServicePOI7.searchName = "汽车美容";
		nearByServicePOI7.poiValue = "010400";
		mList.add(nearByServicePOI7);
		
		NearByServicePOI nearByServicePOI8 = new NearByServicePOI();
		nearByServicePOI8.searchName = "汽车配件";
		nearByServicePOI8.poiValue = "010800";
		mList.add(nearByServicePOI8);
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int arg0) {
		return mList.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		// Ids equal positions, so they stay valid only while entries are not inserted or removed.
		return arg0;
	}
	
	@Override
	public View getView(int position, View view, ViewGroup arg2) {
		// Every call inflates a new cell and ignores the recycled view. Only searchName is bound;
		// poiValue is not shown.
		View tagView = mInflater.inflate(R.layout.near_by_searvice_search_gridview_item, null);
		TextView txtView = (TextView)tagView.findViewById(R.id.txt_item);
		NearByServicePOI item = mList.get(position);
		txtView.setText(item.searchName);
		return tagView;
	}
	/**
	 * 在文字上方显示图片
	 * @param txtView
	 * @param drawId
	 */
	private void setTextViewDrawable(TextView txtView,int drawId){
		Drawable drawable= mContext.getResources().getDrawable(drawId);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
		txtView.setCompoundDrawables(null, drawable, null, null);
	}
}
