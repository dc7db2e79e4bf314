/*
 * A ListView with a pull-down header and an auto-loading footer, both inflated from the same
 * layout. Touch moves in onTouchEvent walk the header through DONE, PULL_TO_RELEASE,
 * RELEASE_TO_REFRESH and REFRESHING by changing its top padding, and changeHeaderViewByState
 * updates the text, arrow and spinner to match. Releasing past the threshold posts a delayed
 * header request to the RefreshingListener, and seeing the last row in onScroll requests footer
 * data. Callers end a load through headerRefreshingCompleted, footerRefreshingCompleted or
 * footerRefreshError. The user's scroll, click and long-click listeners are wrapped so this view
 * sees events first and shifts positions past its header.
 */
package com.android.cheyooh.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.cheyooh.beijing.R;
import com.android.cheyooh.util.LogUtil;

public class PullToRefreshListView extends ListView implements
		AbsListView.OnScrollListener, AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener {

	private static String TAG = "PullToRefreshListView";
	/**
	 * show the status of the head view
	 * it pull to release
	 * */
	private static final int PULL_TO_RELEASE = 0;
	/**
	 * the pull to finish greater than the head view
	 */
	private static final int RELEASE_TO_REFRESH = 1;
	/**
	 * the header is refreshing
	 * */
	private static final int REFRESHING = 2;
	/**
	 * the head view is invisible
	 * */
	private static final int DONE = 3;

	/**
	 * Holds one of the four state constants; starting at DONE means the header begins hidden and
	 * idle.
	 */
	private int mRefreshState = DONE;

	private RotateAnimation mAnimation;
	private RotateAnimation mReverseAnimation;
	private float mInterceptMotionX;
	private float mInterceptMotionY;
	/**
	 * Measured once at init; used as negative top padding to hide the header and as negative
	 * bottom padding to collapse the footer, which shares the header's layout.
	 */
	private int mHeaderViewHeight;
	
	/**
	 * whether the current drag is moving the header view
	 */
	private boolean isOurControl = false;
	/**
	 * the y coordinate when the last touch event occurred
	 */
	private int mLastModifyY = 0;
	/**
	 * the index of the item in the listview, which is on the top of screen .
	 */
	private int mFirstItemIndex = 0;

	private LinearLayout mHeaderView = null;

	private TextView mHeaderText = null;

	private ImageView mHeaderImage = null;

	private ProgressBar mHeaderProgress = null;

	/**
	 * whether the head view is backing to the position of "pull to release"
	 */
	private boolean isBackToPullRelease = false;

	private LinearLayout mFooterView = null;

	private boolean mIsFooterLoading = false;

	private boolean mIsFooterError = false;

	/**
	 * At most one padding animation runs at a time; smoothScrollTo and headerRefreshingCompleted
	 * stop the old one before replacing it, so two runnables never fight over the padding.
	 */
	private SmoothScrollRunnable mCurrentSmoothScrollRunnable = null;

	private final Handler mHandler = new Handler();

	private RefreshingListener mRefreshListener = null;

	private boolean mIsHeaderNeedToRefresh = true;

	private boolean mIsFooterNeedToRefresh = true;

	/**
	 * whether enable to refresh the header or the last list item at the same
	 * time
	 */
	private boolean mEnableRefreshHeaderAndFooterAtSameTime = false;

	/**
	 * Kept apart because the overridden setOnScrollListener only stores it, while init registers
	 * this view as the real listener.
	 */
	private OnScrollListener mUserOnScrollListener = null;

	private AdapterView.OnItemClickListener mUserOnItemClickListener = null;

	private AdapterView.OnItemLongClickListener mUserOnItemLongClickListener = null;

	/**
	 * Set when a move is more horizontal than vertical and cleared on the next ACTION_DOWN; while
	 * set, move events are not offered to the list for interception.
	 */
	private boolean mShouldNotIntercept = false;

	public PullToRefreshListView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private String getString(int id) {
		return getResources().getString(id);
	}

	/**
	 * Stops any running padding animation so it cannot overwrite the reset, hides the header and
	 * returns to DONE. Unless both may refresh together or footer loading is off, it also restores
	 * the zero footer padding that onHeaderRefreshing collapsed.
	 */
	public void headerRefreshingCompleted() {
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
			mCurrentSmoothScrollRunnable = null;
		}
		resetStates();

		if (mEnableRefreshHeaderAndFooterAtSameTime || !mIsFooterNeedToRefresh) {
			return;
		}

		mFooterView.setPadding(0, 0, 0, 0);
	}

	/**
	 * Only clears the flag; the next time onScroll sees the last row, a new footer request is
	 * sent.
	 */
	public void footerRefreshingCompleted() {
		mIsFooterLoading = false;
	}

	/**
	 * While mIsFooterError is set, onScroll sends no footer requests; the error look ends when the
	 * footer is tapped or the list is scrolled back away from the end.
	 */
	public void footerRefreshError() {
		mIsFooterError = true;
		mIsFooterLoading = false;

		TextView footTextView = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		ImageView FooterImage = (ImageView) mFooterView
				.findViewById(R.id.pull_to_refresh_image);
		ProgressBar footerProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);

		footTextView.setText(getString(R.string.ptrl_refresh_fail));
		FooterImage.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.GONE);

		mFooterView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// setFooterLoading runs first so the error flag clears before the request; the
				// loading check stops a tap from doubling a request already in flight.
				setFooterLoading();
				if (null != mRefreshListener && !mIsFooterLoading) {
					mIsFooterLoading = true;
					mRefreshListener.onFooterRefreshing();
				}
			}
		});
	}

	private void setFooterLoading() {
		mIsFooterError = false;
		TextView footTextView = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		ImageView FooterImage = (ImageView) mFooterView
				.findViewById(R.id.pull_to_refresh_image);
		ProgressBar footerProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);

		footTextView.setText(getString(R.string.ptr1_loading_wait));
		FooterImage.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.VISIBLE);
	}

	public void setRefreshListener(RefreshingListener l) {
		mRefreshListener = l;
	}

	/**
	 * resetStates also hides the header and cancels any pull, so turning header refresh off
	 * mid-refresh drops straight to DONE.
	 */
	public void needToRefreshOnHeader(boolean need) {
		mIsHeaderNeedToRefresh = need;
		resetStates();
	}

	/**
	 * Negative bottom padding equal to the header height collapses the footer, relying on both
	 * coming from the same layout.
	 */
	public void needToRefreshOnFooter(boolean need) {
		mIsFooterNeedToRefresh = need;
		if (!need) {
			mFooterView.setPadding(0, 0, 0, -mHeaderViewHeight);
		} else {
			mFooterView.setPadding(0, 0, 0, 0);
		}
	}

	public void enableRefreshHeaderAndFooterAtSameTime(boolean enable) {
		mEnableRefreshHeaderAndFooterAtSameTime = enable;
	}

	/**
	 * In exclusive mode a running footer load makes this a no-op. Otherwise it jumps to the top,
	 * animates the header padding to 0 so it is fully shown, and schedules the listener call.
	 */
	public void startHeaderRefresh() {
		if (!mEnableRefreshHeaderAndFooterAtSameTime) {
			if (mIsFooterLoading) {
				return;
			}
		}
		setSelection(0);
		smoothScrollTo(0);
		mRefreshState = REFRESHING;
		changeHeaderViewByState();
		onHeaderRefreshing();
	}

	/**************************************************************************
	 * override method
	 **************************************************************************/
	@Override
	public void setOnScrollListener(OnScrollListener l) {
		mUserOnScrollListener = l;
	}

	/**
	 * The list keeps this view as its item-click listener so the position can be corrected before
	 * the caller's listener runs.
	 */
	@Override
	public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
		super.setOnItemClickListener(this);
		mUserOnItemClickListener = l;
	}
	
	@Override
	public void setOnItemLongClickListener(
			AdapterView.OnItemLongClickListener listener) {
		super.setOnItemLongClickListener(this);
		mUserOnItemLongClickListener = listener;
	}
	
	/**
	 * Removing the built-in footer and inflating a new one after the caller's view keeps the
	 * loading footer last; mFooterView then points at the new instance.
	 */
	@Override
	public void addFooterView(View v) {
		removeFooterView(mFooterView);
		super.addFooterView(v);
		initFooterView(getContext());
	}

	@Override
	public void addFooterView(View v, Object data, boolean isSelectable) {
		removeFooterView(mFooterView);
		super.addFooterView(v, data, isSelectable);
		initFooterView(getContext());
	}

	/**
	 * Calls super because the override only stores the user's listener; this view must receive
	 * scroll events to track the top row and trigger footer loads.
	 */
	private void init() {
		super.setOnScrollListener(this);
		initHeaderView(getContext());
		initFooterView(getContext());
	}

	private void initHeaderView(Context c) {
		mHeaderView = (LinearLayout) LayoutInflater.from(c).inflate(
				R.layout.refresh_list_loading_view, null);

		mHeaderText = (TextView) mHeaderView
				.findViewById(R.id.pull_to_refresh_text);
		mHeaderImage = (ImageView) mHeaderView
				.findViewById(R.id.pull_to_refresh_image);
		mHeaderProgress = (ProgressBar) mHeaderView
				.findViewById(R.id.pull_to_refresh_progress);

		mHeaderText.setText(getString(R.string.ptrl_drag_to_refresh));
		mHeaderImage.setImageResource(R.drawable.pull_to_refresh_down_arrow);

		// Added as a non-selectable first row, which shifts adapter positions by one; onItemClick
		// and onItemLongClick subtract it.
		addHeaderView(mHeaderView, null, false);

		// Measured by hand because the height is needed for the hiding padding before any layout
		// pass has run.
		measureView(mHeaderView);
		mHeaderViewHeight = mHeaderView.getMeasuredHeight();
		
		// Top padding of -height hides the header, 0 shows it fully, and larger values stretch it
		// past full height.
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);

		// The arrow turns to -180 degrees on passing the release threshold and back when dropping
		// under it; fillAfter keeps the final angle after the animation ends.
		mAnimation = new RotateAnimation(0, -180,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mAnimation.setInterpolator(new LinearInterpolator());
		mAnimation.setDuration(250);
		mAnimation.setFillAfter(true);
		mReverseAnimation = new RotateAnimation(-180, 0,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		mReverseAnimation.setInterpolator(new LinearInterpolator());
		mReverseAnimation.setDuration(200);
		mReverseAnimation.setFillAfter(true);
		
		this.setHeaderDividersEnabled(true);
	}

	private void initFooterView(Context c) {
		mFooterView = (LinearLayout) LayoutInflater.from(c).inflate(
				R.layout.refresh_list_loading_view, null);

		TextView footTextView = (TextView) mFooterView
				.findViewById(R.id.pull_to_refresh_text);
		ImageView FooterImage = (ImageView) mFooterView
				.findViewById(R.id.pull_to_refresh_image);
		ProgressBar footerProgressBar = (ProgressBar) mFooterView
				.findViewById(R.id.pull_to_refresh_progress);

		footTextView.setText(getString(R.string.ptr1_loading_wait));
		FooterImage.setVisibility(View.GONE);
		footerProgressBar.setVisibility(View.VISIBLE);

		// Calls super rather than the override, so adding the built-in footer does not remove and
		// re-inflate it again.
		super.addFooterView(mFooterView, null, false);
		this.setFooterDividersEnabled(true);
	}

	/**
	 * measure the {@param child} view;
	 * */
	private void measureView(View child) {
		ViewGroup.LayoutParams p = child.getLayoutParams();
		if (p == null) {
			p = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		int childWidthSpec = ViewGroup.getChildMeasureSpec(0, 0, p.width);
		int lpHeight = p.height;
		int childHeightSpec;
		if (lpHeight > 0) {
			childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
					MeasureSpec.EXACTLY);
		} else {
			childHeightSpec = MeasureSpec.makeMeasureSpec(0,
					MeasureSpec.UNSPECIFIED);
		}
		child.measure(childWidthSpec, childHeightSpec);
	}

	/*****************************************************************************
	 * 
	 * 
	 * operations of header
	 ****************************************************************************/
	private void resetStates() {
		mHeaderView.setPadding(0, -mHeaderViewHeight, 0, 0);
		mRefreshState = DONE;
		isOurControl = false;
	}

	private void changeHeaderViewByState() {
		switch (mRefreshState) {
		case PULL_TO_RELEASE:
			mHeaderText.setText(getString(R.string.ptrl_drag_to_refresh));
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderImage.clearAnimation();
			// The reverse turn plays only when returning from RELEASE_TO_REFRESH, not on first
			// entering the pull from DONE, where the arrow already points down.
			if (isBackToPullRelease) {
				isBackToPullRelease = false;
				mHeaderImage.startAnimation(mReverseAnimation);
			}
			break;

		case RELEASE_TO_REFRESH:
			mHeaderText.setText(getString(R.string.ptrl_release_to_finish));
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderImage.clearAnimation();
			mHeaderImage.startAnimation(mAnimation);
			break;

		case REFRESHING:
			mHeaderText.setText(getString(R.string.ptrl_refreshing_please_wait));
			mHeaderImage.clearAnimation();
			mHeaderImage.setVisibility(View.GONE);
			mHeaderProgress.setVisibility(View.VISIBLE);
			break;

		case DONE:
			mHeaderText.setText(getString(R.string.ptrl_drag_to_refresh));
			mHeaderImage.setVisibility(View.VISIBLE);
			mHeaderProgress.setVisibility(View.GONE);
			mHeaderImage.clearAnimation();
			break;

		default:
			break;
		}
	}

	/**
	 * In exclusive mode the footer is collapsed so no footer load can start during the header
	 * refresh; headerRefreshingCompleted restores it. Either way the listener runs 300 ms later on
	 * the main-thread handler, after the 190 ms header animation would have ended.
	 */
	private void onHeaderRefreshing() {
		if (mEnableRefreshHeaderAndFooterAtSameTime) {
			mHandler.postDelayed(new DelayRefreshRunnable(), 300);
		} else {
			mFooterView.setPadding(0, 0, 0, -mHeaderViewHeight);
			mHandler.postDelayed(new DelayRefreshRunnable(), 300);
		}
	}

	/**
	 * A new animation starts only when the target differs; e.g. padding -80 with target 0
	 * animates, padding 0 with target 0 does nothing.
	 */
	private final void smoothScrollTo(int y) {
		if (null != mCurrentSmoothScrollRunnable) {
			mCurrentSmoothScrollRunnable.stop();
			mCurrentSmoothScrollRunnable = null;
		}

		int paddingTop = mHeaderView.getPaddingTop();

		if (mHeaderView.getPaddingTop() != y) {
			mCurrentSmoothScrollRunnable = new SmoothScrollRunnable(mHandler,
					paddingTop, y);
			mHandler.post(mCurrentSmoothScrollRunnable);
		}
	}

	/*****************************************************************************
	 * 
	 * 
	 * interfaces
	 ****************************************************************************/
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		if (null != mUserOnScrollListener) {
			mUserOnScrollListener.onScroll(view, firstVisibleItem,
					visibleItemCount, totalItemCount);
		}

		// onTouchEvent begins header handling only while this is 0, meaning the header row is the
		// top visible row.
		mFirstItemIndex = firstVisibleItem;

		if (!mIsFooterNeedToRefresh) {
			return;
		}

		// In exclusive mode no footer load starts while the header is refreshing.
		if (mEnableRefreshHeaderAndFooterAtSameTime || mRefreshState != REFRESHING) {
			if (mIsFooterError) {
				// The error stays until the last visible row is at least two before the end; e.g.
				// with 20 rows, last visible must drop below 18. The footer then shows loading,
				// and reaching the end again sends a request.
				if (view.getLastVisiblePosition() < totalItemCount - 2) {
					setFooterLoading();
				}
			} else {
				// The last row is the footer itself, so seeing the footer triggers the load;
				// mIsFooterLoading prevents repeats until completion is reported.
				if (view.getLastVisiblePosition() == totalItemCount - 1) { // last
																			// item
					if (null != mRefreshListener && !mIsFooterLoading) {
						mIsFooterLoading = true;
						mRefreshListener.onFooterRefreshing();
					}
				}
			}

		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

		if (null != mUserOnScrollListener) {
			mUserOnScrollListener.onScrollStateChanged(view, scrollState);
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		final float x = ev.getX();
		final float y = ev.getY();

		final int action = ev.getAction();
		boolean intercepted = false;

		// Once a gesture is marked horizontal, every remaining move returns false without asking
		// the list.
		if (action == MotionEvent.ACTION_MOVE && mShouldNotIntercept) {
			// horizontal drag: leave the rest of the gesture to the children
		} else {
			switch (action) {
			case MotionEvent.ACTION_DOWN:
				mInterceptMotionX = x;
				mInterceptMotionY = y;
				mShouldNotIntercept = false;
				break;

			case MotionEvent.ACTION_MOVE:
				int xDiff = (int) Math.abs(mInterceptMotionX - x);
				int yDiff = (int) Math.abs(mInterceptMotionY - y);
				// Compared per event, since the stored coordinates are updated on each move; e.g.
				// 12 px sideways and 5 px down marks the gesture horizontal.
				if (xDiff > yDiff) {
					mShouldNotIntercept = true;
				}

				mInterceptMotionX = x;
				mInterceptMotionY = y;
				break;

			default:
				break;
			}
			intercepted = super.onInterceptTouchEvent(ev);
		}

		return intercepted;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!mIsHeaderNeedToRefresh) {
			return super.onTouchEvent(event);
		}

		// In exclusive mode pulls are ignored while the footer loads.
		if (!mEnableRefreshHeaderAndFooterAtSameTime) {
			if (mIsFooterLoading) {
				return super.onTouchEvent(event);
			}
		}

		int action = event.getAction();
		int distance = 0;
		int dy = 0;

		switch (action) {
		case MotionEvent.ACTION_DOWN:
			mLastModifyY = (int) event.getY();
			break;

		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			isOurControl = false;
			// A release before the threshold slides the header back hidden; past it, the header
			// slides fully open and the refresh starts; during a refresh it just returns to
			// padding 0 after any extra pull.
			if (mRefreshState == PULL_TO_RELEASE) {
				smoothScrollTo(-mHeaderViewHeight);
				mRefreshState = DONE;
			} else if (mRefreshState == RELEASE_TO_REFRESH) {
				smoothScrollTo(0);
				mRefreshState = REFRESHING;
				changeHeaderViewByState();
				onHeaderRefreshing();
			} else if (mRefreshState == REFRESHING) {
				smoothScrollTo(0);
			}
			break;

		case MotionEvent.ACTION_MOVE:
			// dy is positive when the finger moves up and negative when pulling down.
			dy = mLastModifyY - (int) event.getY();
			mLastModifyY = (int) event.getY();

			if (mFirstItemIndex == 0 && !isOurControl) {
				isOurControl = true;
			}

			if (isOurControl) {
				// A pull begins only on a downward move with the header row at the top.
				if (mRefreshState == DONE && dy < 0 && mFirstItemIndex == 0) {
					mRefreshState = PULL_TO_RELEASE;
					isBackToPullRelease = false;
					changeHeaderViewByState();
				}

				if (mRefreshState == PULL_TO_RELEASE
						|| mRefreshState == RELEASE_TO_REFRESH) {

					if (mFirstItemIndex != 0) {
						resetStates();
						changeHeaderViewByState();
					} else if (mHeaderView.getPaddingTop() + mHeaderViewHeight < 0) {
						resetStates();
						changeHeaderViewByState();
					} else {

						// Keeps the list pinned at the top while the finger moves up, so the
						// header shrinks instead of the list scrolling.
						if (dy > 0) {
							setSelection(0);
						}
						// The threshold is 10 px of top padding beyond fully shown; a move that
						// changes state does not change the padding, later moves do.
						if (mRefreshState == PULL_TO_RELEASE
								&& mHeaderView.getPaddingTop() > 10) {
							mRefreshState = RELEASE_TO_REFRESH;
							changeHeaderViewByState();
						} else if (mRefreshState == RELEASE_TO_REFRESH
								&& mHeaderView.getPaddingTop() < 10) {
							mRefreshState = PULL_TO_RELEASE;
							isBackToPullRelease = true;
							changeHeaderViewByState();
						} else {
							// Halving gives resistance: a 40 px drag down (dy = -40) grows the
							// padding by 20; integer division turns dy = -3 into 1 px.
							distance = mHeaderView.getPaddingTop() - dy / 2;
							mHeaderView.setPadding(0, distance, 0, 0);
						}
					}

				}

				// While refreshing, leaving the top pins the header at 0 padding; at the top it
				// follows the finger at half speed.
				if (mRefreshState == REFRESHING) {
					if (mFirstItemIndex != 0) {
						mHeaderView.setPadding(0, 0, 0, 0);
					} else {
						distance = mHeaderView.getPaddingTop() - dy / 2;
						mHeaderView.setPadding(0, distance, 0, 0);
					}
				}
			}
			break;

		default:
			break;
		}
		// Every handled event still reaches the list so normal scrolling continues.
		return super.onTouchEvent(event);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (null != mUserOnItemClickListener) {
			// Subtracting the header row gives the caller adapter positions starting at 0.
			mUserOnItemClickListener.onItemClick(parent,view,position - 1,id);
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		if (null != mUserOnItemLongClickListener) {
			return mUserOnItemLongClickListener.onItemLongClick(parent, view, position - 1, id);
		}
		return false;
	}
	
	/**
	 * Both callbacks run on the main thread: onHeaderRefreshing through DelayRefreshRunnable,
	 * onFooterRefreshing from onScroll or a footer tap.
	 */
	public interface RefreshingListener {
		void onHeaderRefreshing();

		void onFooterRefreshing();

	}

	/**
	 * Animates the header top padding from scrollFromY to scrollToY over 190 ms by reposting
	 * itself on the handler.
	 */
	final class SmoothScrollRunnable implements Runnable {

		static final int ANIMATION_DURATION_MS = 190;
		/**
		 * Despite the name this is a frame delay: 1000 / 60 gives 16 ms in integer math.
		 */
		static final int ANIMATION_FPS = 1000 / 60;

		private final Interpolator interpolator;
		private final int scrollToY;
		private final int scrollFromY;
		private final Handler handler;

		private boolean continueRunning = true;
		private long startTime = -1;
		private int currentY = -1;

		public SmoothScrollRunnable(Handler handler, int fromY, int toY) {
			this.handler = handler;
			this.scrollFromY = fromY;
			this.scrollToY = toY;
			this.interpolator = new AccelerateDecelerateInterpolator();
		}

		@Override
		public void run() {

			// The first run only records the start time; padding changes from the second frame on.
			if (startTime == -1) {
				startTime = System.currentTimeMillis();
			} else {

				// Progress is in thousandths, clamped to 0..1000; e.g. 95 ms gives 500,
				// interpolation 0.5, so from -80 to 0 the padding becomes -80 - round(-80 * 0.5) =
				// -40.
				long normalizedTime = (1000 * (System.currentTimeMillis() - startTime))
						/ ANIMATION_DURATION_MS;
				normalizedTime = Math.max(Math.min(normalizedTime, 1000), 0);

				final int deltaY = Math.round((scrollFromY - scrollToY)
						* interpolator.getInterpolation(normalizedTime / 1000f));
				currentY = scrollFromY - deltaY;
				mHeaderView.setPadding(0, currentY, 0, 0);
				LogUtil.e(TAG, "setPadding.......");
			}

			// At 1000 the interpolation is 1, so currentY equals scrollToY and the reposting
			// stops.
			if (continueRunning && scrollToY != currentY) {
				handler.postDelayed(this, ANIMATION_FPS);
			}
		}

		public void stop() {
			continueRunning = false;
			handler.removeCallbacks(this);
		}

	}
	
	/**
	 * Looks up the listener when it runs, so a listener set after the post still receives the
	 * call.
	 */
	final class DelayRefreshRunnable implements  Runnable {

		@Override
		public void run() {
			if (null != mRefreshListener) {
				mRefreshListener.onHeaderRefreshing();
			}
		}
		
	}

	
}
