/*
 * Shows the user's saved used cars from a local table, with a clear-all button and tap-to-open
 * details. Each onResume shows the wait view and reads all rows on a background thread. Unless
 * onPause has set mCancel in the meantime, it then posts RefreshRunnable through the static
 * handler, which shows the list or the no-data view. The content view is inflated once and reused
 * on later onCreateView calls. Clearing asks for confirmation, empties the table and posts the
 * same refresh with a null list, which shows the empty state.
 */
package com.android.cheyooh.fragment.usedcar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.cheyooh.Models.UsedCarListItemModel;
import com.android.cheyooh.activity.usedcar.DetailActivity;
import com.android.cheyooh.adapter.UsedCarListAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.CollectUsedCarTable;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.dialog.TextDialog;

import java.util.List;

public class CollectUsedCarFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private static final String TAG = "CollectUsedCarFragment";
	/**
	 * Shared by all instances; made with no looper argument, so it runs posts on the thread that
	 * loaded the class.
	 */
	private static Handler mHandler = new Handler();
	private View mContentView;
	private Activity mActivity;
	private View mWaitView;
	private View mNoDataView;
	private Button mClearButton;
	private ListView mListView;
	private List<UsedCarListItemModel> mList;
	private UsedCarListAdapter mAdapter;
	/**
	 * Set in onPause so a load that finishes after the pause posts no refresh; reset on each
	 * onResume.
	 */
	private boolean mCancel = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is cached across view recreations and must be removed from its old parent,
		// because Android refuses to add a view that already has a parent.
		if (mContentView != null) {
			// reuse the cached view, detaching it from its old parent first
			ViewGroup parent = (ViewGroup) mContentView.getParent();
			if (parent != null) {
				parent.removeView(mContentView);
			}
			return mContentView;
		}
		mContentView = inflater.inflate(R.layout.collect_usedcar_fragment,
				container, false);

		initTitle(mContentView);
		initViews(mContentView);
		showViewByStatus(true, false);
		return mContentView;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mActivity = activity;
	}

	private void initTitle(View view) {
		// ----back button----
		Button backButton = (Button) view.findViewById(R.id.title_left_layout);
		backButton.setVisibility(View.GONE);
		// ----title text----
		TextView title = (TextView) view.findViewById(R.id.title_text);
		title.setText(R.string.my_favorite);
		// ----clear button----
		mClearButton = (Button) view.findViewById(R.id.title_right_button);
		mClearButton.setVisibility(View.VISIBLE);
		mClearButton.setText(R.string.clear);
		mClearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CollectUsedCarTable tb = CollectUsedCarTable
						.instance(mActivity);
				// The table is read here only to check for rows; with none, no confirmation dialog
				// appears.
				List<UsedCarListItemModel> list = tb.findAll();
				if (list == null || list.size() == 0) {
					return;
				}
				final TextDialog dialog = new TextDialog(mActivity);
				dialog.showTitle(R.string.hint)
						.setContent(R.string.is_clear_collect)
						.showButton1(getString(R.string.confirm),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										CollectUsedCarTable tb = CollectUsedCarTable
												.instance(mActivity);
										tb.clear();
										// Setting mList to null makes RefreshRunnable show the
										// no-data view.
										mList = null;
										mHandler.post(new RefreshRunnable());
										dialog.dismiss();
									}
								})
						.showButton2(getString(R.string.cancel),
								new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});

				dialog.show();

			}
		});
	}

	private void initViews(View contentView) {
		mListView = (ListView) contentView
				.findViewById(R.id.collect_usedcar_list);
		mListView.setOnItemClickListener(this);
		mWaitView = contentView.findViewById(R.id.wait_view_layout);
		mNoDataView = contentView.findViewById(R.id.collect_usedcar_nodata);
	}

	private void showViewByStatus(boolean loading, boolean noData) {
		if (loading) {
			mWaitView.setVisibility(View.VISIBLE);
			mListView.setVisibility(View.GONE);
		} else {
			mWaitView.setVisibility(View.GONE);
			if (noData) {
				// The clear button is hidden when there is nothing to clear and shown again once
				// rows exist.
				mClearButton.setVisibility(View.GONE);
				mListView.setVisibility(View.GONE);
				mNoDataView.setVisibility(View.VISIBLE);
			} else {
				mClearButton.setVisibility(View.VISIBLE);
				mListView.setVisibility(View.VISIBLE);
				mNoDataView.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		mCancel = false;
		showViewByStatus(true, false);
		// Dropping the old list keeps stale rows from showing; the loader thread assigns the fresh
		// one.
		mList = null;
		Thread loadingThread = new Thread(new Runnable() {

			@Override
			public void run() {
				CollectUsedCarTable tb = CollectUsedCarTable
						.instance(mActivity);
				// Assigned on the loader thread and read on the handler's thread when
				// RefreshRunnable runs.
				mList = tb.findAll();
				if (!mCancel) {
					mHandler.post(new RefreshRunnable());
				}
			}
		});
		loadingThread.start();

	}

	@Override
	public void onPause() {
		super.onPause();
		mCancel = true;
	}

	private class RefreshRunnable implements Runnable {
		@Override
		public void run() {
			// A null or empty list both lead to the no-data view.
			if (mList == null || mList.size() == 0) {
				showViewByStatus(false, true);
				return;
			}
			// A new adapter is built on every refresh instead of updating the old one.
			mAdapter = new UsedCarListAdapter(mActivity);
			mAdapter.setList(mList);
			mListView.setAdapter(mAdapter);
			showViewByStatus(false, false);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mList != null) {
			// The position indexes mList, which matches the rows because the adapter was given
			// this same list.
			UsedCarListItemModel car = mList.get(position);
			String carId = car.getId();
			Intent it = new Intent(getActivity(), DetailActivity.class);
			it.putExtra("carId", carId);
			it.putExtra("from", 5);
			startActivity(it);
		} else {
			LogUtil.d(TAG, "mList = null");
		}
	}
}
