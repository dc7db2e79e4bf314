/*
 * Builds a two-page report-process screen: the first page is a plain inflated layout and the
 * second is an expandable list of five groups, each with one text child built from string
 * resources. onCreate reads the screen density, fills the group and child arrays, sets up the
 * title bar and tabs, then builds the pager, so the arrays are ready before the adapter first
 * reads them. Tab clicks move the pager, and page selection records the index and recolours the
 * tabs. mArrowStateMap is shared by the expand and collapse listeners, which write it, and
 * getGroupView, which reads it to pick the arrow icon.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.cheyooh.adapter.SimplePagerAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ReportProcessActivity extends Activity implements TitleBarLayout.TitleBarListener {
	/**
	 * Pager pages in order: index 0 is the static layout, index 1 holds the expandable list.
	 */
	private List<View> listViews;
	// 标题栏
	private TitleBarLayout mTitleLayout;
	
	private TextView tab_1;
	private TextView tab_2;
	
	private ViewPager mPager; // 页卡内容
	
	/**
	 * Mirrors the pager position; it is updated only by MyOnPageChangeListener.
	 */
	private int currIndex = 0; // 当前页卡编号
	
	private static final int PAGE_1 = 0;
	private static final int PAGE_2 = 1;
	
	/**
	 * Pixels per dp, used to turn the 15 dp tab padding into pixels.
	 */
	private float mDensity;
	
	/**
	 * Group position to expanded flag; a missing key counts as collapsed.
	 */
	private HashMap<Integer, Boolean> mArrowStateMap = new HashMap<Integer, Boolean>();
	
	private String[] groups = new String[5];
	/**
	 * Second dimension is 1, so every group has exactly one child string.
	 */
	private String[][] childs = new String[groups.length][1];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.report_process_layout);
		
		DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Read before any tab styling, since setTabSelectedState multiplies by it.
        mDensity = metrics.density;
		
		initData();
		
		initTitle();
		
		initTab();
		
		initViewPager();
	}
    @Override
    public void onResume() {
    	super.onResume();
    	MobclickAgent.onResume(this);
    }
    @Override
    public void onPause() {
    	super.onPause();
    	MobclickAgent.onPause(this);
    }
	
	/**
	 * Child strings are concatenations of resource strings, so group 1 shows child_1 followed
	 * directly by child_2 with no separator added.
	 */
	private void initData() {
		groups[0] = this.getResources().getString(R.string.group_1);
		groups[1] = this.getResources().getString(R.string.group_2);
		groups[2] = this.getResources().getString(R.string.group_3);
		groups[3] = this.getResources().getString(R.string.group_4);
		groups[4] = this.getResources().getString(R.string.group_5);
		
		childs[0][0] = this.getResources().getString(R.string.child_1);
		childs[1][0] = this.getResources().getString(R.string.child_1) 
				+ this.getResources().getString(R.string.child_2);
		childs[2][0] = this.getResources().getString(R.string.child_1);
		childs[3][0] = this.getResources().getString(R.string.child_1) 
				+ this.getResources().getString(R.string.child_2)
				+ this.getResources().getString(R.string.child_4); 
		childs[4][0] = this.getResources().getString(R.string.child_5);
	}
	
	private void initTitle() {
		mTitleLayout = (TitleBarLayout)findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.report_process);
	}
	
	/**
	 * Each listener carries the page index it jumps to; the tab colours change later through the
	 * page-change callback, not here.
	 */
	private void initTab() {
		tab_1 = (TextView)findViewById(R.id.report_process_layout_tab_1);
		tab_2 = (TextView)findViewById(R.id.report_process_layout_tab_2);
		
		tab_1.setOnClickListener(new MyOnClickListener(PAGE_1));
		tab_2.setOnClickListener(new MyOnClickListener(PAGE_2));
	}
	
	private void initViewPager() {
		mPager = (ViewPager) findViewById(R.id.report_process_layout_pager);
		
		listViews = new ArrayList<View>();
		LayoutInflater mInflater = getLayoutInflater();
		listViews.add(mInflater.inflate(R.layout.report_process_layout_item1, null));
		View view2 = mInflater.inflate(R.layout.report_process_layout_item2, null);
		ExpandableListView exlist = (ExpandableListView)view2.findViewById
				(R.id.report_process_layout_item2_listview);
		// The adapter reads groups and childs directly, so initData must have run first.
		exlist.setAdapter(new SimpleExpandableAdapter());
		exlist.setOnGroupCollapseListener(new MyGroupCollapseListener());
		exlist.setOnGroupExpandListener(new MyGroupExpandListener());
		listViews.add(view2);
		mPager.setAdapter(new SimplePagerAdapter(listViews));
		mPager.setCurrentItem(currIndex);
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}
	
	/**
	 * Indices other than PAGE_1 and PAGE_2 leave the backgrounds unchanged but still reset the
	 * padding.
	 */
	private void setTabSelectedState(int currentIndex) {
		switch (currentIndex) {
		case PAGE_1:
			tab_1.setBackgroundResource(R.drawable.blue_background);
			tab_2.setBackgroundResource(R.drawable.gray_background);
			break;
		case PAGE_2:
			tab_1.setBackgroundResource(R.drawable.gray_background);
			tab_2.setBackgroundResource(R.drawable.blue_background);
			break;
		default:
			break;
		}
		// Padding is set again after the background change because a new background drawable can
		// replace a view's padding; at density 2.0 this is 30 px on each side.
		tab_1.setPadding((int)(15 * mDensity), 0, (int)(15 * mDensity), 0);
        tab_2.setPadding((int)(15 * mDensity), 0, (int)(15 * mDensity), 0);
	}
	
	public class MyOnClickListener implements View.OnClickListener {
		private int index = 0;

		public MyOnClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			mPager.setCurrentItem(index);
		}
	};
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int i, float v, int i2) {
		}

		/**
		 * Fires for both swipes and tab clicks, so both paths end here to update currIndex and the
		 * tab colours.
		 */
		@Override
		public void onPageSelected(int position) {
			currIndex = position;
			setTabSelectedState(position);
		}

		@Override
		public void onPageScrollStateChanged(int i) {
		}
	}
	
	@Override
	public void onBackClick() {
		this.finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}
	
	private class SimpleExpandableAdapter extends BaseExpandableListAdapter {

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childs[groupPosition][childPosition];
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getChildView(int groupPosition, int childPosition,
				boolean isLastChild, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is not reused.
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT,
					AbsListView.LayoutParams.WRAP_CONTENT);
			TextView textView = new TextView(ReportProcessActivity.this);
			textView.setLayoutParams(lp);
			textView.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
			// Padding is in raw pixels, unlike the density-scaled tab padding; text size 14 is in
			// sp.
			textView.setPadding(5, 5, 5, 5);
			textView.setTextSize(14);
			textView.setTextColor(0xffda4800);
			textView.setText(getChild(groupPosition, childPosition).toString());
			
			textView.setBackgroundResource(R.drawable.rescue_phone_child_name_bg);

			return textView;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return childs[groupPosition].length;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groups[groupPosition];
		}

		@Override
		public int getGroupCount() {
			return groups.length;
		}

		@Override
		public long getGroupId(int groupPosition) {
			// Ids are positions, and hasStableIds returns false to match.
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded,
				View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate
						(R.layout.report_process_layout_item2_group, null);
				holder.tv = (TextView)convertView.findViewById
						(R.id.group_title);
				holder.iv = (ImageView)convertView.findViewById
						(R.id.group_arrow);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			holder.tv.setText(getGroup(groupPosition).toString());
			
			// A group never expanded has no map entry and is shown with the down arrow; that false
			// value is then stored.
			Boolean state = mArrowStateMap.get(groupPosition) == null ? 
					false : mArrowStateMap.get(groupPosition);
			if (state) {
				holder.iv.setImageResource(R.drawable.icon_arrow_up);
			} else {
				holder.iv.setImageResource(R.drawable.icon_arrow_down);
				mArrowStateMap.put(groupPosition, false);
			}

			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			// Children are display-only, so taps on them are not reported as child clicks.
			return false;
		}
	}
	
	private static class ViewHolder {
		ImageView iv;
		TextView tv;
	}
	
	private class MyGroupCollapseListener implements 
			ExpandableListView.OnGroupCollapseListener {
		@Override
		public void onGroupCollapse(int groupPosition) {
			// Stores false so the next getGroupView for this position draws the down arrow.
			mArrowStateMap.put(groupPosition, false);
		}
		
	}
	
	private class MyGroupExpandListener implements 
			ExpandableListView.OnGroupExpandListener {

		@Override
		public void onGroupExpand(int groupPosition) {
			// Stores true so getGroupView draws the up arrow for this group.
			mArrowStateMap.put(groupPosition, true);
		}
		
	}
}
