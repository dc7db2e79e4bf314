/*
 * Lists stored push messages under date headers in a pinned-header list. Messages come from
 * PushDatabase and are interleaved with header rows titled by date. Headers for today, yesterday
 * and the day before get word labels. The list reloads on the new-push broadcast and on every
 * resume except the first. Tapping a text message opens MsgContentActivity, tapping a link message
 * opens BrowserActivity, and either marks the message read.
 */
package com.android.cheyooh.push;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.TextView;

import com.android.cheyooh.activity.BrowserActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.view.PinnedHeaderListView;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class MsgCenterActivity extends Activity implements
		AdapterView.OnItemClickListener, TitleBarLayout.TitleBarListener {

	private PinnedHeaderListView mListView;
	private MsgCenterAdapter mAdapter;
	private ArrayList<PushModel> mList;
	private PushDatabase mDatabase;
	private View mWaitView;
	/**
	 * Set in onCreate so that the onResume that immediately follows skips a second load.
	 */
	private boolean mIsLoaded = false;
	/**
	 * Produces day strings that are compared for exact equality with each message's msg_time.
	 */
	private SimpleDateFormat mFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.msg_center_layout);
		// The receiver is registered before the first load and unregistered in onDestroy.
		registerBroadcastReceiver();
		initViews();
		updateContent();
		mIsLoaded = true;
	}

	private void initViews() {
		initTitle();

		mWaitView = findViewById(R.id.wait_view_layout);
		// The wait view doubles as the empty-state hint: spinner hidden, no-message text shown.
		findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.GONE);
		findViewById(R.id.wait_view_layout_textview)
			.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.wait_view_layout_textview))
			.setText(R.string.no_message_hint);

		mListView = (PinnedHeaderListView) findViewById(R.id.msg_center_pinned_header_listview);
		mListView.setOnItemClickListener(this);
		mWaitView.setVisibility(View.VISIBLE);
		mListView.setVisibility(View.GONE);
	}

	private void initTitle() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		titleLayout.showBackIndicator(true);
		titleLayout.showNavigation(false);
		titleLayout.setTitleBarListener(this);
		titleLayout.setTitleText(R.string.msg_center);
	}

	private void updateContent() {
		initData();
		initListView();
	}

	private void initData() {
		mDatabase = PushDatabase.instance(this);
		mList = mDatabase.findAll();
		mList = processingData(mList);
	}

	/**
	 * Returns null for null or empty input. Otherwise it keeps the database order and inserts a
	 * header row (type 1) whenever msg_time differs from the previous message's; message rows get
	 * type 0. For example, times [A, A, B] give [H(A), m1, m2, H(B), m3], with belongTo values 0,
	 * 0, 0, 3, 3. Equal times separated by a different time get two headers.
	 */
	private ArrayList<PushModel> processingData(ArrayList<PushModel> listData) {
		if (listData == null || listData.size() == 0)
			return null;

		ArrayList<PushModel> resultList = new ArrayList<PushModel>();

		// 1. 获取头部数据.
		Calendar calendar = Calendar.getInstance();

		ArrayList<String> dateList = new ArrayList<String>();
		// Three day strings in order: today, yesterday, the day before.
		dateList.add(mFormat.format(calendar.getTime()));
		calendar.add(Calendar.DATE, -1);

		dateList.add(mFormat.format(calendar.getTime()));
		calendar.add(Calendar.DATE, -1);

		dateList.add(mFormat.format(calendar.getTime()));

		// 2. 获取所有所拥有的头部数据.
		String date = "";
		int belongTo = 0;
		
		for(int i = 0; i < listData.size(); i++) {
			PushModel model = listData.get(i);
			String msg_date = model.getExtras().getMsg_time();
			
			if(!date.equals(msg_date)) {
				date = msg_date;
				
				// belongTo is the header's own position in the result list, which the pinned
				// header reads its title from.
				belongTo = resultList.size();

				// Header
				model = new PushModel();
				model.setType(1);
				model.setBelongTo(belongTo);
				model.setTitle(date);
				resultList.add(model);
			}
			
			// Content
			model = listData.get(i);
			model.setType(0);
			model.setBelongTo(belongTo);
			resultList.add(model);
		}
		
		// 3. 判断是今天、前天、还是昨天.
		int readPos = 0;
		int dateHadRead = 0;
		boolean stopRead = false;
		String compareDate = null;

		// Searches for the three day strings in order, each search starting just after the
		// previous match. The label is picked by how many days have matched so far. A day with no
		// header ends all further relabeling. For example, messages from today and the day before,
		// but none from yesterday, get only the today label.
		while(dateList.size() != 0 && !stopRead) {
			compareDate = dateList.get(0);

			for(int i = readPos; i < resultList.size(); i++) {
				PushModel model = resultList.get(i);
				if(model.getType() == 1 && model.getTitle().equals(compareDate)) {
					if(dateHadRead == 0) { // 今天.
						model.setTitle(TAG_TODAY);
					} else if(dateHadRead == 1) { // 昨天.
						model.setTitle(TAG_YESTODAY);
					} else if(dateHadRead == 2) { // 前天.
						model.setTitle(TAG_BEFO_YESTODAY);
					}
					
					dateHadRead++;
					
					// 已经匹配到的日期，移除.
					dateList.remove(0);
					
					// 下一次循环不用从0开始读了..
					readPos = i + 1;
					
					break;
				}
				if(i >= (resultList.size() - 1)) { // 停止外部循环.
					stopRead = true;
				}
			}
		}

		return resultList;
	}

	/**
	 * Switches between the list and the empty hint. The adapter, pinned header view and scroll
	 * listener are created once; later reloads pass the new list to the existing adapter.
	 */
	private void initListView() {
		if(mList == null || mList.size() == 0) {
			mListView.setVisibility(View.GONE);
			mWaitView.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			mWaitView.setVisibility(View.GONE);

			if (mAdapter == null) {
				// 初始化adapter.
				mAdapter = new MsgCenterAdapter(this, mList);
				View view = getLayoutInflater().inflate(R.layout.car_model_list_section, mListView, false);
				mListView.setPinnedHeaderView(view);
				mListView.setAdapter(mAdapter);
				mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view, int scrollState) {
					}

					@Override
					public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
						if (view.getVisibility() == View.GONE)
							return;

						// Passes the first visible row so the pinned header can show that row's
						// group title.
						if (view instanceof PinnedHeaderListView) {
							((PinnedHeaderListView) view).configureHeaderView(firstVisibleItem);
						}
					}
				});
			} else {
				mAdapter.setList(mList);
				mAdapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		
		// Only the first resume after onCreate is skipped, since onCreate has already loaded.
		// Every later resume, such as returning from a message, reloads from the database.
		if(mIsLoaded) {
			mIsLoaded = false;
		} else {
			updateContent();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		unregisterBroadcastReceiver();
	}

	private void registerBroadcastReceiver() {
		IntentFilter filter = new IntentFilter("com.cheyooh.newpush");
		registerReceiver(mReceiver, filter);
	}

	private void unregisterBroadcastReceiver() {
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
			// Set to null so a repeated call does not unregister a second time.
			mReceiver = null;
		}
	}

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared case-insensitively against the same action the filter was
			// registered for.
			if ("com.cheyooh.newpush".equalsIgnoreCase(intent.getAction())) {
				updateContent();
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mList including header rows. Header rows are disabled by the adapter,
		// so this only sees message rows. Content types other than 1 and 2 do nothing.
		PushModel model = mList.get(position);
		if(model.getContentType() == 1) { // 文本消息.
			Intent intent = new Intent(this, MsgContentActivity.class);
			intent.putExtra(MsgContentActivity.KEY_TITLE, model.getTitle());
			intent.putExtra(MsgContentActivity.KEY_CONTENT, model.getMessage());
			startActivity(intent);
			
			// Marks the message read in the database only. Its title colour changes when onResume
			// reloads the list after returning.
			mDatabase.updateState(model.getExtras().getMsg_id(), true);
			// The event id is a fixed prefix joined to the message title.
			MobclickAgent.onEvent(this, "4_3_3_1" + model.getTitle());
		} else if(model.getContentType() == 2) { // 链接消息.
			Intent intent = new Intent(this, BrowserActivity.class);
			Bundle bundle = new Bundle();
			bundle.putString("title", model.getTitle());
			bundle.putString("url", model.getExtras().getUrl());
			intent.putExtras(bundle);
			startActivity(intent);
			
			MobclickAgent.onEvent(this, "4_3_3_1" + model.getTitle());
			
			mDatabase.updateState(model.getExtras().getMsg_id(), true);
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {
	}
	
	/**
	 * Labels that replace the date titles of the three most recent days' headers.
	 */
	private static final String TAG_TODAY = "今天";
	private static final String TAG_YESTODAY = "昨天";
	private static final String TAG_BEFO_YESTODAY = "前天";

}
