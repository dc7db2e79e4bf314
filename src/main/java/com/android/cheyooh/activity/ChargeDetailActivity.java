/*
 * Shows one month of accounting records from AccountingDatabase, either all of them or only one
 * consumption type picked from a popup list, as date header rows with a day total followed by one
 * row per record, plus a month total. onCreate builds the views and sets mCalendar to now.
 * onResume and every month or type change call loadData, which queries on a new thread and posts
 * the rows back through sHandler. A posted result is applied only while its thread is still
 * mWorkingThread, so a later load wins over an earlier one. Tapping a row opens ChargeInfoActivity
 * with that ChargeItem.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.cheyooh.Models.AccountingModel;
import com.android.cheyooh.Models.ChargeItem;
import com.android.cheyooh.adapter.ChargeAdapter;
import com.android.cheyooh.adapter.SimpleBaseAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.AccountingDatabase;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public class ChargeDetailActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener, TitleBarLayout.TitleBarListener {
	private static final String TAG = ChargeDetailActivity.class.getSimpleName();
	/**
	 * Popup rows for the type chooser; the inflated layout is cast straight to TextView, so its
	 * root must be a TextView.
	 */
	class PopupListAdapter extends SimpleBaseAdapter<String> {

		public PopupListAdapter(Context context) {
			super(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates only when the list has no recycled view to hand back.
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.charge_list_pop_item_layout, null);
			}
			TextView name = (TextView) convertView;
			name.setText(mList.get(position));
			return convertView;
		}

	};

	
	/**
	 * ListView that can report itself as focused even when it is not.
	 */
	class DropDownListView extends ListView {
		/**
		 * When true, every focus query below answers true whatever the real state.
		 */
		private boolean mHijackFocus;
		private boolean mListSelectionHidden;

		public DropDownListView(Context context, boolean hijackFocus) {
			super(context, null);
			mHijackFocus = hijackFocus;
			setCacheColorHint(0); // transparent, as it applies to scrolling
									// only
			setSelector(R.drawable.transparent);
		}

		@Override public boolean isInTouchMode() {
			return (mHijackFocus && mListSelectionHidden) || super
					.isInTouchMode();
		}

		@Override public boolean hasWindowFocus() {
			return mHijackFocus || super.hasWindowFocus();
		}

		@Override public boolean isFocused() {
			return mHijackFocus || super.isFocused();
		}

		@Override public boolean hasFocus() {
			return mHijackFocus || super.hasFocus();
		}

	}

	/**
	 * Rows bound to mListView, header rows included, so list positions index straight into this
	 * list; replaced as a whole by each applied load.
	 */
	private List<ChargeItem> mChargeList;
	private AccountingDatabase mDatabase;
	private Calendar mCalendar;
	private TextView mCurrentMonth;
	private TextView mTotal;
	private ImageView mPrevMonthButton;
	private ImageView mNextMonthButton;
	private Button mChooseType;
	private ListView mListView;
	private PopupWindow mPopupWindow;
	/**
	 * Null means all types; otherwise both the query and the popup label follow this value.
	 */
	private AccountingModel.ConsumptionType mType = null;
	private View mWaitView;
	private TitleBarLayout mTitleLayout;

	/**
	 * The most recently started load; posted results from any other thread are dropped.
	 */
	private Thread mWorkingThread;
	private static Handler sHandler = new Handler();
	private double mTotalAmount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge_detail_layout);
		initTitle();
		initViews();
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume makes a record deleted in ChargeInfoActivity disappear on
		// return.
		loadData();
	}
	
	private void initTitle() {
		mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		mTitleLayout.showBackIndicator(true);
		mTitleLayout.showNavigation(false);
		mTitleLayout.setTitleBarListener(this);
		mTitleLayout.setTitleText(R.string.accounting_detail);
	}

	private void initViews() {
		
		mCurrentMonth = (TextView) findViewById(R.id.charge_detail_month);
		mChooseType = (Button) findViewById(R.id.charge_detail_choose_type);
		mListView = (ListView) findViewById(R.id.charge_detail_listview);
		mTotal = (TextView) findViewById(R.id.charge_detail_total);
		mWaitView = findViewById(R.id.wait_view_layout);
		
		mPrevMonthButton = (ImageView) findViewById(R.id.charge_detail_prev_month);
		mPrevMonthButton.setOnClickListener(this);
		mNextMonthButton = (ImageView) findViewById(R.id.charge_detail_next_month);
		mNextMonthButton.setOnClickListener(this);

		mChooseType.setOnClickListener(this);
		mListView.setOnItemClickListener(this);
	}

	private void initData() {

		mDatabase = AccountingDatabase.instance(this);
		mCalendar = Calendar.getInstance();
		setCurrentDate();

	}

	private void setCurrentDate() {

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月");
		String text = sdf.format(mCalendar.getTime());
		mCurrentMonth.setText(text);
	}

	private void loadData() {
		showWaiting();
		// The query gets the calendar's current day as yyyy-MM-dd, and the month is looked up from
		// that string.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		final String text = sdf.format(mCalendar.getTime());
		
		mWorkingThread = new Thread() {
			@Override
			public void run() {
				// The total is kept local to each run so that switching month or type never adds
				// onto the sum of another load.
				double totalAmount = 0d;
				// Captured so each posted Runnable can check whether a newer load has replaced
				// this one.
				final Thread self = this;
				List<AccountingModel> result;
				
				// mType is read when the thread runs, not when loadData was called.
				if (mType == null) {
					result = mDatabase.findOfMonth(text);
				} else {
					result = mDatabase.findOfMonthForType(text, mType);
				}
				// A fresh list is built before the empty check, so after an empty month the old
				// rows are gone while the old adapter stays on the hidden list.
				final List<ChargeItem> chargeList = new ArrayList<ChargeItem>();
				// Null and empty results both lead to the "no records" message instead of the
				// list.
				if (result == null || result.size() == 0) {
					sHandler.post(new Runnable() {
						
						@Override
						public void run() {
							// Stale result from a superseded load; applying it would overwrite
							// newer rows.
							if (mWorkingThread != self) {
								return;
							}
							mChargeList = chargeList;
							showEmpty();
						}
					});
					return;
				}
				double amount = 0;
				String date = "";
				ChargeItem headerItem = null, bodyItem;
				AccountingModel model;
				// Only consecutive records with equal dates share a header. For example, dates A,
				// A, B with amounts 10, 5, 7 give header A (15), two rows, header B (7), one row,
				// and a total of 22.
				for (int i = 0; i < result.size(); i++) {
					model = result.get(i);
					if (TextUtils.equals(model.getDate(), date)) {
						amount = amount + model.getAmount();
					} else {
						// Closes the previous group by storing its running sum on its header.
						if (headerItem != null) {
							headerItem.setAmount(amount);
						}
						date = model.getDate();
						amount = model.getAmount();
						// date header row, carrying the day's total
						headerItem = new ChargeItem();
						headerItem.setDate(date);
						headerItem.setItemType(0);
						chargeList.add(headerItem);
					}
					
					// single charge row
					bodyItem = new ChargeItem(model, 1);
					chargeList.add(bodyItem);
					totalAmount += model.getAmount();
				}
				// The loop never closes the last group, so its sum is set here.
				headerItem.setAmount(amount);
				Log.d(TAG, "done:" + chargeList.size());
				final double total = totalAmount;
				sHandler.post(new Runnable() {
					
					@Override
					public void run() {
						if (mWorkingThread != self) {
							return;
						}
						mChargeList = chargeList;
						mTotalAmount = total;
						ChargeAdapter adapter = new ChargeAdapter(ChargeDetailActivity.this);
						adapter.setList(mChargeList);
						mListView.setAdapter(adapter);
						// The cast drops the fraction, so 12.9 is shown as 12.
						mTotal.setText("总支出："+(int)mTotalAmount);
						showContent();
					}
				});
			}
		};
		mWorkingThread.start();
	}
	
	private void showContent(){
		mListView.setVisibility(View.VISIBLE);
		mTotal.setVisibility(View.VISIBLE);
		mWaitView.setVisibility(View.GONE);
	}
	
	private void showWaiting() {
		mListView.setVisibility(View.GONE);
		mTotal.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.VISIBLE);
		((TextView)mWaitView.findViewById(R.id.wait_view_layout_textview)).setText(R.string.loading_wait);
	}
	private void showEmpty() {
		mListView.setVisibility(View.GONE);
		mTotal.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_progress_bar).setVisibility(View.GONE);
		((TextView)mWaitView.findViewById(R.id.wait_view_layout_textview)).setText("当月没有记录");
	}

	/**
	 * Builds the popup's content: a padded list of type names whose click sets mType and reloads.
	 */
	private ListView createListView(List<String> list) {
		ListView listView = new DropDownListView(this, false);
		DisplayMetrics m = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(m);

		// 2 dp of padding on each side, converted with the screen density.
		listView.setPadding((int) (2 * m.density), (int) (2 * m.density),
				(int) (2 * m.density), (int) (2 * m.density));
		PopupListAdapter adapter = new PopupListAdapter(this);
		adapter.setList(list);
		listView.setAdapter(adapter);
		listView.setFocusable(true);
		listView.setFocusableInTouchMode(true);
		listView.setDivider(getResources().getDrawable(R.drawable.list_divier));
		listView.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.WRAP_CONTENT,
				AbsListView.LayoutParams.WRAP_CONTENT));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				MobclickAgent.onEvent(ChargeDetailActivity.this, "3_1_2_2");
				mChooseType.setText(list.get(position));
				mPopupWindow.dismiss();
				// Position 0 is the "全部" entry added in onClick; later positions shift down by one
				// to match consumption_type order, so position 3 maps to getType(2).
				if (position == 0) {
					mType = null;
				} else {
					mType = AccountingModel.ConsumptionType.getType(position - 1);
				}
				loadData();
			}
		});
		return listView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.charge_detail_prev_month:
			// Calendar.add rolls across years, so one month back from January gives December of
			// the year before.
			mCalendar.add(Calendar.MONTH, -1);
			setCurrentDate();
			loadData();
			MobclickAgent.onEvent(this, "3_1_2_1");
			break;
		case R.id.charge_detail_next_month:
			mCalendar.add(Calendar.MONTH, 1);
			setCurrentDate();
			loadData();
			MobclickAgent.onEvent(this, "3_1_2_1");
			break;
		case R.id.charge_detail_choose_type:

			DisplayMetrics m = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(m);

			// A new popup and list are built on every tap, each reading the string array again.
			mPopupWindow = new PopupWindow(this);
			mPopupWindow.setOutsideTouchable(true);
			mPopupWindow.setFocusable(true);
			// 160 dp wide, and shifted 110 dp to the left of the button's edge below.
			mPopupWindow.setWidth((int) (80 * 2 * m.density));
			mPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			String[] arr = getResources().getStringArray(
					R.array.consumption_type);
			List<String> tmp = Arrays.asList(arr);
			ArrayList<String> list = new ArrayList<String>();
			list.add(0, "全部");
			list.addAll(tmp);
			mPopupWindow.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.popup_background));
			mPopupWindow.setContentView(createListView(list));
			mPopupWindow.showAsDropDown(mChooseType, (int) (-55 * 2 * m.density), 0);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Null until the first load is applied, so taps before then are ignored.
		if (mChargeList != null) {
			ChargeItem item = mChargeList.get(position);
			MobclickAgent.onEvent(this, "3_1_2_3", item.getId());
			Intent it = new Intent(this, ChargeInfoActivity.class);
			it.putExtra(ChargeInfoActivity.EXTRA_CHARGE, item);
			startActivity(it);
		}
	}

	@Override
	public void onBackClick() {
		finish();
	}

	@Override
	public void onNaviItemClick(int position) {

	}
}
