/*
 * Two-tab screen that pages between a threads fragment and a replies fragment. Its tab headers
 * switch pages when tapped and change color when the page changes. The unread count from the
 * launching intent decides whether the new-reply icon shows, and leaving by either back path
 * returns that icon's visibility as the result code. The order of mFragmentList fixes the tab
 * indices, 0 for threads and 1 for replies, which onClick and onPageSelected both rely on.
 */
package com.android.cheyooh.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.fragment.ReplyFragment;
import com.android.cheyooh.fragment.ThreadsFragment;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class MyThreadsActivity extends FragmentActivity implements TitleBarLayout.TitleBarListener,
View.OnClickListener{
	private RelativeLayout mThreadsLayout,mReplyLayout;
	private TextView mThreadsTv,mReplyTv;
	private ViewPager mViewPager;
	private View unReadIV;
	private List<Fragment> mFragmentList;
	private int mUnreadNum;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mythreads_layout);
		// When the extra is absent the default is 0, which keeps the new-reply icon hidden.
		mUnreadNum = getIntent().getIntExtra("unread_num", 0);
        LogUtil.e("oncreate ", ""+mUnreadNum);
		initTitle();
		// initView must run before initFragments, because the page listener restyles the tab views
		// that initView looks up.
		initView();
		initFragments();
	}

	private void initView(){
		mThreadsLayout = (RelativeLayout)findViewById(R.id.rl_threads);
		mReplyLayout = (RelativeLayout)findViewById(R.id.rl_reply);
		mThreadsTv = (TextView)findViewById(R.id.comment_tv);
		mReplyTv = (TextView)findViewById(R.id.reply_tv);
		unReadIV = findViewById(R.id.iv_unread);
		// unReadIV must be looked up before this call, or it would be null.
		showNewReplyTipIcon(mUnreadNum>0);

		mThreadsLayout.setOnClickListener(this);
		mReplyLayout.setOnClickListener(this);
		
	}
	
	private void initTitle() {
		TitleBarLayout titleLayout = (TitleBarLayout)findViewById(R.id.title_layout);
		titleLayout.showBackIndicator(true);
		titleLayout.showNavigation(false);
		titleLayout.setTitleBarListener(this);
		titleLayout.setTitleText(R.string.my_threads);
	}
	
	@Override
	public void onBackPressed() {
		back();
		
		// back() has already set the result, so the result code is in place before the superclass
		// finishes the activity.
		super.onBackPressed();
	}
	
	@Override
	public void onBackClick() {
		back();
	}
	
	private void back(){
		// The result code is the icon's View visibility, VISIBLE (0) or GONE (8). For example,
		// unread_num 3 returns 0, and unread_num 0 returns 8.
		setResult(unReadIV.getVisibility());
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {

	}
	
	private void initFragments() {
		mFragmentList = new ArrayList<Fragment>();
		mFragmentList.add(new ThreadsFragment());
		mFragmentList.add(new ReplyFragment());
		
		mViewPager = (ViewPager)findViewById(R.id.main_pager);
		mViewPager.setAdapter(new MyAdapter(getSupportFragmentManager(), mFragmentList));
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			
			@Override
			public void onPageSelected(int position) {

				// Colors are ARGB. The selected tab gets blue 0xff449dfb text on a white
				// background, and the other gets grey text on 0xfff1f1f1.
				if (position == 0) {
					mThreadsTv.setTextColor(0xff449dfb);
					mReplyTv.setTextColor(0xffa2a2a2);

					mThreadsLayout.setBackgroundColor(0xffffffff);
					mReplyLayout.setBackgroundColor(0xfff1f1f1);
					
					MobclickAgent.onEvent(MyThreadsActivity.this, "4_2_5_2");
				} else {
					mThreadsTv.setTextColor(0xffa2a2a2);
					mReplyTv.setTextColor(0xff449dfb);
					
					mThreadsLayout.setBackgroundColor(0xfff1f1f1);
					mReplyLayout.setBackgroundColor(0xffffffff);
					
					MobclickAgent.onEvent(MyThreadsActivity.this, "4_2_5_3");
				}
			}
			
		});
	}


	private static class MyAdapter extends FragmentPagerAdapter {
		private List<Fragment> mFragments;
		
		public MyAdapter(FragmentManager fm, List<Fragment> fragments) {
			super(fm);
			mFragments = fragments;
		}

		@Override
		public int getCount() {
			return mFragments.size();
		}

		@Override
		public Fragment getItem(int position) {
			
			// Returns the instances built in initFragments. FragmentPagerAdapter calls this only
			// when the fragment for that position is not already in the manager.
			return mFragments.get(position);
		}
		
	}

	public void showNewReplyTipIcon(boolean isShow){
		int visiable = View.GONE;
		if(isShow)
			visiable = View.VISIBLE;
		// GONE rather than INVISIBLE, so the hidden icon takes no layout space.
		unReadIV.setVisibility(visiable);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.rl_threads:
			// setCurrentItem fires onPageSelected, which restyles the tabs, but only when the page
			// actually changes.
			mViewPager.setCurrentItem(0);
			break;
		case R.id.rl_reply:
			mViewPager.setCurrentItem(1);
			break;
		}
		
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

}
