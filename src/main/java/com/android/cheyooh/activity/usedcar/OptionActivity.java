/*
 * Shows a list of FilterData choices and hands the tapped one back to the screen that opened it. A
 * caller starts it through startChooseOptions with a title and a type. onCreate reads both from
 * the extras, passes the type to PreDataDAO to get the list, and shows that list through
 * OptionAdapter. Tapping a row sends the item's title, value and type back as RESULT_OK and closes
 * the screen. The caller then hands its onActivityResult arguments to getOptionChooseResult to
 * rebuild the FilterData. Both sides rely on the same extra keys: "type", "title" and "value".
 */
package com.android.cheyooh.activity.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.FilterData;
import com.android.cheyooh.adapter.OptionAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.util.PreDataDAO;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class OptionActivity extends Activity implements AdapterView.OnItemClickListener {
	
	/**
	 * This code is used both to launch the screen and to check the result, so any other request
	 * the caller makes with 1002 would also be read as an option result.
	 */
	public static final int REQUEST_CODE = 1002;
	
	private static final String TAG = "OptionActivity";
	
	private ListView mListView;
	
	private OptionAdapter mAdapter;
	
	private String mType;
	
	private List<FilterData> mFilters;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.option_activity_layout);
		mListView = (ListView) findViewById(R.id.option_activity_listview);
		mListView.setOnItemClickListener(this);
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		// With no extras, mType stays null but loadFilterData is still called with it, and the
		// title text is never set.
		if (bundle != null) {
			mType = bundle.getString("type");
			String title = bundle.getString("title");
			initTitle(title);
		}
		
		// The adapter is built on this same list, so the row position in onItemClick indexes it
		// directly.
		mFilters = PreDataDAO.getInstance().loadFilterData(this, mType);
		mAdapter = new OptionAdapter(this, mFilters);
		mListView.setAdapter(mAdapter);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * The back button finishes without calling setResult, so the caller gets RESULT_CANCELED and
	 * getOptionChooseResult returns null.
	 */
	private void initTitle(String title) {
		Button left = (Button) findViewById(R.id.title_left_layout);
		Button right = (Button) findViewById(R.id.title_right_button);
		TextView titleView = (TextView) findViewById(R.id.title_text);
		titleView.setText(title);
		right.setVisibility(View.GONE);
		left.setText(R.string.back);
		left.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				OptionActivity.this.finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	// feed back to previous activity
		finishWithValues(mFilters.get(position));
	}
	
	/**
	 * These keys must match the ones getOptionChooseResult reads back.
	 */
	private void finishWithValues(FilterData filter) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("title", filter.getTitle());
		bundle.putString("value", filter.getValue());
		bundle.putString("type", filter.getType());
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();
	}

	public static void startChooseOptions(Activity context, String title, String type) {
		Intent intent = new Intent(context, OptionActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("type", type);
		bundle.putString("title", title);
		intent.putExtras(bundle);
		context.startActivityForResult(intent, REQUEST_CODE);
	}
	
	/**
	 * Returns null unless the result is RESULT_OK, the code is REQUEST_CODE, and data and its
	 * extras are present. For example, pressing back gives RESULT_CANCELED, which logs a warning
	 * and yields null.
	 */
	public static FilterData getOptionChooseResult(int requestCode, int resultCode, Intent data) {
		FilterData filter = null;
		if (resultCode == RESULT_OK && requestCode == REQUEST_CODE && data != null) {
			Bundle bundle = data.getExtras();
			if (bundle == null) {
				LogUtil.w(TAG, "bundle is null");
			} else {
				filter = new FilterData();
				filter.setTitle(bundle.getString("title"));
				filter.setValue(bundle.getString("value"));
				filter.setType(bundle.getString("type"));
			}
		} else {
			LogUtil.w(TAG, "requestCode:" + requestCode + " resultCode:" + resultCode + " data:" + data);
		}
		return filter;
	}
	
}
