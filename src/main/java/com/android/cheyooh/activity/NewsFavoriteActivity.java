/*
 * Lists the news items the current user has saved, read from the local favourites database by user
 * id. The list is reloaded and the views rebuilt on every onResume, so it reflects favourites
 * changed while the screen was away. A tapped item opens the browser screen with its URL and
 * title. When nothing is saved, a no-data text is shown in place of the list.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.NewsFavoriteModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.adapter.NewsFavoriteListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.NewsFavoriteDatabase;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * 资讯收藏列表Activity
 */
public class NewsFavoriteActivity extends Activity implements
		OnItemClickListener {

	private ListView mListView;
	private ArrayList<NewsFavoriteModel> mDataList;
	private View mWaitView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_favorite_layout);

	}

	private void init() {
		initData();
		initViews();
	}

	private void initData() {
		NewsFavoriteDatabase db = NewsFavoriteDatabase.instance(this);
		// Only rows for the current user's id are loaded.
		mDataList = db.find(UserInfo.getUid(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Loading here rather than in onCreate reloads the list each time the screen comes back.
		init();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		initTitle();
		initListView();
	}

	private void initTitle() {
		LinearLayout backLayout = (LinearLayout) this
				.findViewById(R.id.title_left_layout);
		((TextView) this.findViewById(R.id.title_text))
				.setText(R.string.info_favorites);

		// Hides the right title button, which this screen does not use.
		this.findViewById(R.id.title_right_button).setVisibility(View.GONE);

		backLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewsFavoriteActivity.this.finish();
			}
		});

		((TextView) this.findViewById(R.id.title_text))
				.setText(R.string.my_favorite);
	}

	private void initListView() {
		mListView = (ListView) findViewById(R.id.news_favorite_layout_listview);
		TextView nodataTv = (TextView) findViewById(R.id.news_favorite_nodata_tv);
		// Covers both a null result and an empty list.
		if (mDataList == null || mDataList.size() == 0) {
			mListView.setVisibility(View.GONE);
			nodataTv.setVisibility(View.VISIBLE);
		} else {
			mListView.setVisibility(View.VISIBLE);
			nodataTv.setVisibility(View.GONE);
			mListView.setAdapter(new NewsFavoriteListAdapter(this, mDataList));
			mListView.setOnItemClickListener(this);
			mListView.setEmptyView(mWaitView);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mDataList directly, since the adapter was built from the same list.
		NewsFavoriteModel model = mDataList.get(position);
		BrowserActivity.startBrowserActivity(this, model.getUrl(),
				model.getTitle());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
