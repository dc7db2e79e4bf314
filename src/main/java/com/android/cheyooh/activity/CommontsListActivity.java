/*
 * Shows the comment thread of one information item and lets the user add top-level comments, reply
 * to comments and like them. Pages of top-level comments load on background threads through one
 * reused CommontsNetEngine, and their views are appended to a container; until the first page
 * arrives a wait, error or no-data view covers it. Loading, publishing, replying and liking each
 * start a NetTask with its own tag, and onTaskRunSuccessful and onTaskRunError branch on that tag
 * to update the screen. mCommonts and mCommontsView are kept in the same order so that an index in
 * one finds the matching view in the other. Leaving through back returns the possibly updated
 * comment count as the "size" extra.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.Models.FatherCommontsModel;
import com.android.cheyooh.Models.SubCommontsModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.comment.view.CommentView;
import com.android.cheyooh.comment.view.CommentsViewsFactory;
import com.android.cheyooh.interfaces.CommentViewClickListener;
import com.android.cheyooh.interfaces.IUpdateLikeState;
import com.android.cheyooh.listener.EditTextWatcher;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.CommontsNetEngine;
import com.android.cheyooh.network.engine.PublishCommentNewNet;
import com.android.cheyooh.network.engine.UserLikeNetEngine;
import com.android.cheyooh.network.resultdata.CommontsResultData;
import com.android.cheyooh.network.resultdata.PublishCommentNewResultData;
import com.android.cheyooh.network.resultdata.PublishCommentResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.CommentSizeUtils;
import com.android.cheyooh.view.CommentEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.LinkedList;
import java.util.List;

/**
 * 评论列表
 */
public class CommontsListActivity extends Activity implements
		NetTask.NetTaskListener, View.OnClickListener, CommentViewClickListener {
	/**
	 * 异步执行标示
	 */
	private static final int TAG_LOAD_COMMENTS = 0;
	private static final int TAG_PUBLISH_COMMENT = 1;
	private static final int TAG_REPLY = 2;
	/**
	 * Next page to request; after each successful load it becomes the server's current page plus
	 * one.
	 */
	private int mPageIndex = 0;
	private static final int TAG_LIKE = 3;
	/**
	 * 记录评论列表
	 */
	private LinkedList<FatherCommontsModel> mCommonts = new LinkedList<FatherCommontsModel>();
	/**
	 * Set by the load-more click and cleared when a page load succeeds or fails, so that load-more
	 * can start only one request at a time.
	 */
	private boolean isLoading = false; // 是否正在加载评论
	/**
	 * Total page count reported by the server, compared with mPageIndex to decide whether
	 * load-more stays at the bottom.
	 */
	private int mPageSize; // 数据总页数
	/**
	 * 评论列表视图
	 */
	private LinkedList<CommentView> mCommontsView = new LinkedList<CommentView>();
	private LinearLayout mContainer;
	private CommontsNetEngine mCommontsNetEngine;
	private TextView mCommontSizeTv;
	private LinearLayout mBackLayout;
	private CommentEditText mCommontEditText;
	private NetTask mGetCommontsNetWork;
	/**
	 * When true, sendComment posts the text as a reply to mCommentInfoId instead of a new
	 * top-level comment.
	 */
	private boolean isSubCommont = false;
	private static final int REQUEST_CODE_LOGIN = 102;
	private String mCommentInfoId;
	private NetTask mPushCommentNetTask;
	public static final String REPLY_COMMONTS = "info_child_comment";
	public static final String PUBLISH_COMMENTS = "information_pub_comment_new";
	private NetTask mReplyCommentNetTask;
	private String mInfoId;
	private String mUserName;
	private TextView mTitle;
	private String mCommentCount;
	private TextView mSendTv;
	private NetTask mLikeCommentNetTask;
	private View loadMore; // 加载更多视图
	/**
	 * Used only to delay hiding the edit box in hideEditText.
	 */
	private static Handler myHandler = new Handler();
	private View mConverLayout; // 遮罩层
	private LinearLayout editTextLayout;
	private TextView editTextConverTv;
	/**
	 * Reply target's name, used in the reply hint and stored on new sub-comments; addSubComment
	 * resets it to "" after adding a sub-comment.
	 */
	private String mReplyName;
	private View mWaitView; // 等待视图
	private ProgressBar mWaitPgb; // 等待视图进度条
	private TextView mWaitTv;
	private ImageView mWaitIcon;
	/**
	 * Callback from the most recent like click; a later like replaces it, so each like result goes
	 * to whichever callback is stored when it arrives.
	 */
	private IUpdateLikeState mUpdateLikeState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		super.setContentView(R.layout.activity_commonts_list);

		// Both extras must be read before initView, because initTitleView shows mCommentCount in
		// the title.
		mInfoId = getIntent().getStringExtra("information_id");
		mCommentCount = getIntent().getStringExtra("size");
		initView(); // 初始化界面UI
		initNetEngine(); // 创建网络接口对象
		showWait(); // 显示等待视图
		loadCommontsData(); // 加载数据
	}

	/**
	 * 初始化控件
	 */
	private void initView() {
		initTitleView();
		editTextConverTv = (TextView) findViewById(R.id.info_detail_comment_tv);
		editTextConverTv.setOnClickListener(this);
		editTextLayout = (LinearLayout) findViewById(R.id.rl_edit);
		mContainer = (LinearLayout) findViewById(R.id.layout_container);
		initWatiView(); // 初始化等待视图
		// Created once and then added to or removed from mContainer as pages arrive, so it is
		// never rebuilt.
		loadMore = new CommentsViewsFactory().createMoreView(getLayoutInflater()); // 初始化加载更多视图
		loadMore.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Ignores repeated clicks while a page is in flight; isLoading is cleared in both
				// task callbacks.
				if (!isLoading) {
					isLoading = true;
					setBottomLoadingState(R.string.loading_wait, true);
					loadCommontsData();
				}
			}
		});
		mConverLayout = findViewById(R.id.layout_conver);
		mConverLayout.setOnClickListener(this);
		mConverLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				hideEditText(); // 隐藏编辑框							
				// Returning false leaves the touch unconsumed, so the cover's click listener can
				// still receive it.
				return false;
			}
		});
		mCommontEditText = (CommentEditText) findViewById(R.id.info_detail_comment);
		mCommontEditText.setInputMethodHideListener(new CommentEditText.InputMethodHideListener() {

			@Override
			public void hideInputMethod() {
				hideSoftKeyboard(); // 隐藏键盘
				hideEditText(); // 隐藏编辑框			
			}
		});
		mSendTv = (TextView) findViewById(R.id.info_comment_send);
		mSendTv.setOnClickListener(this);
		mCommontEditText.addTextChangedListener(new EditTextWatcher(this,
				mCommontEditText, mSendTv));
	}

	/**
	 * 初始化等待视图
	 */
	private void initWatiView() {
		mWaitView = findViewById(R.id.wait_view_layout);
		mWaitPgb = (ProgressBar) mWaitView
				.findViewById(R.id.wait_view_layout_progress_bar);
		mWaitTv = (TextView) mWaitView
				.findViewById(R.id.wait_view_layout_textview);
		mWaitIcon = (ImageView) mWaitView
				.findViewById(R.id.wait_view_layout_button);
	}

	/**
	 * 显示等待视图
	 */
	private void showWait() {
		mContainer.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitTv.setText(R.string.loading_wait);
		// The wait view itself must not react while loading; only the retry icon set in showError
		// does.
		mWaitView.setOnClickListener(null);
		mWaitPgb.setVisibility(View.VISIBLE);
		mWaitTv.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示内容区域
	 */
	private void showContent() {
		mContainer.setVisibility(View.VISIBLE);
		mWaitView.setVisibility(View.GONE);
	}

	/**
	 * 设置底部视图状态
	 * @param msgId
	 * @param progressbar
	 */
	private void setBottomLoadingState(int msgId, boolean progressbar) {
		TextView t = (TextView) loadMore.findViewById(R.id.tv_load_more);
		t.setText(msgId);
		loadMore.findViewById(R.id.wait_view_layout_progress_bar).setVisibility(
				progressbar ? View.VISIBLE : View.GONE);
	}

	/**
	 * 设置错误视图
	 */
	private void showError() {
		mContainer.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitPgb.setVisibility(View.GONE);
		mWaitTv.setText(R.string.load_faild_please_try_again);
		mWaitIcon.setVisibility(View.VISIBLE);
		// The retry icon routes to the wait_view_layout_button case of onClick, which shows the
		// wait view and reloads.
		mWaitIcon.setOnClickListener(this);
		mWaitIcon.setBackgroundResource(R.drawable.wait_view_retry);
	}
	
	/**
	 * 如果没有数据则显示无评论
	 */
	private void showNoData() {
		mContainer.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitPgb.setVisibility(View.GONE);
		mWaitTv.setText(R.string.no_comment);
		mWaitIcon.setVisibility(View.VISIBLE);
		// The same icon is reused for the empty state, so its retry listener is removed here.
		mWaitIcon.setOnClickListener(null);
		mWaitIcon.setBackgroundResource(R.drawable.no_data);
	}

	/**
	 * 初始化标题
	 */
	private void initTitleView() {
		mBackLayout = (LinearLayout) findViewById(R.id.title_left_layout);
		mBackLayout.setOnClickListener(this);
		mTitle = ((TextView) findViewById(R.id.title_text));
		mTitle.setText(R.string.follow_thread_title);
		mCommontSizeTv = (TextView) findViewById(R.id.title_comment_count);
		mCommontSizeTv.setText(CommentSizeUtils.modifyComment(this, mCommentCount));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 创建网络访问库类
	 */
	private void initNetEngine() {
		mCommontsNetEngine = new CommontsNetEngine(mInfoId,
				mPageIndex);
	}

	/**
	 * 获取评论列表
	 */
	private void loadCommontsData() {
		// The engine is shared across pages, so the page index is set again before every request.
		mCommontsNetEngine.setPageIndex(mPageIndex);
		mGetCommontsNetWork = new NetTask(this,
				mCommontsNetEngine, TAG_LOAD_COMMENTS);
		mGetCommontsNetWork.setListener(this);
		new Thread(mGetCommontsNetWork).start();
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine netEngine) {
		// Worked example for three pages: the first load has mPageIndex 0, the server reports page
		// 0 of 3, mPageIndex becomes 1 and load-more is appended. The next click asks for page 1,
		// load-more is removed, the new views are appended, mPageIndex becomes 2 and load-more is
		// added again so it stays last. After page 2, mPageIndex is 3, which is not below 3, so
		// load-more stays removed.
		if (tag == TAG_LOAD_COMMENTS) {
			CommontsResultData commontsResultData = (CommontsResultData) netEngine
					.getResultData();
			isLoading = false;
			if (commontsResultData != null
					&& commontsResultData.getErrorCode() == 0) { // 请求成功
				showContent();
				if (mPageIndex == 0) { // 第一页统计
					MobclickAgent.onEvent(this, "2_3_3_1");
				} else { // 后续页统计
					MobclickAgent.onEvent(this, "2_3_3_3_1");
				}
				List<FatherCommontsModel> newList = commontsResultData
						.getCommonts();
				if (newList != null) {
					mCommonts.addAll(newList); // 将新列表数据保存
					mPageSize = commontsResultData.getTotalPages(); // 获取总页数
					mPageIndex =  commontsResultData.getCurrentPage(); // 获取当前页索引
					if (mPageIndex != 0) { // 如果不是第一页加载，则移除加载更多视图
						mContainer.removeView(loadMore);
					} else if (newList.size() == 0) { // 第一页加载，且没数据则显示无评论
						showNoData();
						return;
					}
					mPageIndex += 1;
					addCommontsView(newList);
					Log.e("currentPoint", "mPageIndex:" + mPageIndex
							+ "   mPageSize:" + mPageSize);
					if (mPageIndex >= mPageSize) {
						if (mPageIndex != 0) {
							mContainer.removeView(loadMore);
						}
					} else {
						mContainer.addView(loadMore);
						setBottomLoadingState(R.string.follow_thread_load_more, false);
					}
				} else {	// 没有数据也不是评论为空
					// A null list is treated as a failure even on later pages, and showError hides
					// the whole container.
					showError();
				}
			} else {
				// A server error on a later page leaves the current list on screen and does not
				// change the bottom view.
				if (mPageIndex == 0) {
					showError();
				}
			}
		} else if (tag == TAG_PUBLISH_COMMENT) {
			PublishCommentNewResultData resultData = (PublishCommentNewResultData) netEngine
					.getResultData();
			if (resultData != null
					&& resultData.getErrorCode() == 0) {
				// addFatherComment reads the text from the edit box, so the box is cleared only
				// after it runs.
				addFatherComment(resultData.getInfoId());
				Toast.makeText(this, getString(R.string.publish_comment_successful), Toast.LENGTH_SHORT).show();
				updateCommentView();
				mCommontEditText.setText("");
				MobclickAgent.onEvent(this, "2_3_3_10_1");
			}
		} else if (tag == TAG_REPLY) {
			PublishCommentNewResultData resultData = (PublishCommentNewResultData) netEngine
					.getResultData();
			if (resultData != null
					&& resultData.getErrorCode() == 0) {
				// addSubComment also reads the edit box text, so the clearing on the next line
				// must come after it.
				addSubComment(resultData.getFatherInfoId(), resultData.getInfoId());
				mCommontEditText.setText("");
				Toast.makeText(this, getString(R.string.publish_comment_successful), Toast.LENGTH_SHORT).show();
				updateCommentView();
				MobclickAgent.onEvent(this, mReplyName.equals("") ? "2_3_3_8_1"
						: "2_3_3_9_1", mCommentInfoId);
			}
		} else if (tag == TAG_LIKE) {
			PublishCommentResultData resultData = (PublishCommentResultData) netEngine
					.getResultData();
			// The stored like callback is told whether the server accepted the like; the
			// network-error path reports false as well.
			if (resultData.getErrorCode() != 0) {
				mUpdateLikeState.updateLikeState(false);
			} else {
				mUpdateLikeState.updateLikeState(true);
			}
		}
	}
	
	/**
	 * 更新评论数量
	 */
	private void updateCommentView() {
		// The stored count is replaced, not only the title text, because onBack returns
		// mCommentCount to the caller.
		mCommentCount = CommentSizeUtils.getAddCommontSize(this, mCommentCount);
		mCommontSizeTv.setText(mCommentCount);
	}
	
	@Override
	public void onTaskRunError(int tag) {
		if (tag == TAG_LOAD_COMMENTS) {
			isLoading = false;
			// Before any page has loaded, the full error view is shown. Otherwise the list stays,
			// load-more shows retry text, and it can be clicked again because isLoading was
			// cleared.
			if (mPageIndex == 0) {
				showError();
			} else {
				setBottomLoadingState(R.string.load_faild_please_try_again, false);
			}
		} else if (tag == TAG_PUBLISH_COMMENT) {
			Toast.makeText(this, getString(R.string.publish_comment_fail), Toast.LENGTH_SHORT).show();
		} else if (tag == TAG_REPLY) {
			Toast.makeText(this, getString(R.string.publish_comment_fail), Toast.LENGTH_SHORT).show();
		} else if (tag == TAG_LIKE) {
			mUpdateLikeState.updateLikeState(false);
		}
	}

	@Override
	public void onTaskRunCanceled(int tag) {

	}

	/**
	 * 根据数据添加评论视图
	 */
	private void addCommontsView(List<FatherCommontsModel> list) {
		// An empty or null list adds no views, which keeps mCommontsView the same length as
		// mCommonts.
		if(list == null || list.size() == 0) {
			return;
		}
		CommentsViewsFactory commontsViewsFactory = new CommentsViewsFactory(list, mContainer, this.getLayoutInflater(), this, true);
		commontsViewsFactory.addCommomtsView();
		// The factory's views are appended in the same order as the models added to mCommonts,
		// which keeps the two lists parallel.
		mCommontsView.addAll(commontsViewsFactory.getCommontsView());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left_layout:
			onBack();
			break;
		case R.id.layout_conver:
			hideSoftKeyboard(); // 隐藏键盘
			hideEditText(); // 隐藏编辑框
			break;
		case R.id.info_detail_comment_tv:
			MobclickAgent.onEvent(this, "2_3_3_10");
			showEditText();
			// Tapping the placeholder always starts a top-level comment, leaving any earlier reply
			// mode.
			isSubCommont = false;
			showSoftKeyboard();
			mCommontEditText.setHint(getString(R.string.reply_hint));
			break;
		case R.id.info_comment_send:
			// An empty box does nothing, so no blank comment is sent.
			if (mCommontEditText.getText().length() >= 1) {
				if (UserInfo.isLogin(this)) { // 用户已登陆
					sendComment();
				} else { // 用户未登陆
					hideSoftKeyboard(); // 隐藏键盘
					hideEditText(); // 隐藏编辑框
					// The text stays in the edit box, and onActivityResult sends it once the login
					// returns RESULT_OK.
					gotoLogin();
				}
			}
			break;
		case R.id.wait_view_layout_button: // 重试
			showWait(); // 显示等待视图
			loadCommontsData(); // 加载数据
			break;
		}
	}

	/**
	 * 显示编辑框
	 */
	private void showEditText() {
		editTextLayout.setVisibility(View.VISIBLE);
		editTextConverTv.setVisibility(View.GONE);
		mConverLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏编辑框
	 */
	private void hideEditText() {
		// Hiding runs after 100 ms instead of at once, while the keyboard is hidden right away by
		// the callers.
		myHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				editTextLayout.setVisibility(View.GONE);
				editTextConverTv.setVisibility(View.VISIBLE);
				mConverLayout.setVisibility(View.GONE);
			}
		}, 100);
	}

	/**
	 * 后退操作
	 */
	private void onBack() {
		Intent intent = new Intent(this, InformationDetailActivity.class);
		// The extra name matches the "size" extra read in onCreate, so the caller gets the updated
		// count back under the same key.
		intent.putExtra("size", mCommentCount);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onBackPressed() {
		// onBack sets the result before finishing
		onBack();
	}

	private void sendComment() {
		// The text is sent as a top-level comment or as a reply depending on isSubCommont.
		if (!isSubCommont) {
			sendPublishComment(mCommontEditText.getEditableText().toString());
		} else { // 回复评论
			sendReplyComment(mCommontEditText.getEditableText().toString());
			// Reply mode lasts for one send only.
			isSubCommont = false;
		}
		hideSoftKeyboard();
		hideEditText();
	}

	/**
	 * 去登陆界面
	 */
	private void gotoLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		intent.putExtra("forward", 1);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * 发送评论
	 * @param comment	评论内容
	 */
	private void sendPublishComment(String comment) {
		PublishCommentNewNet netEngine = new PublishCommentNewNet(mInfoId, comment, PUBLISH_COMMENTS);
		mPushCommentNetTask = new NetTask(this, netEngine, TAG_PUBLISH_COMMENT);
		mPushCommentNetTask.setListener(this);
		new Thread(mPushCommentNetTask).start();
	}

	/**
	 * 发送回复
	 * @param comment	评论内容
	 */
	private void sendReplyComment(String comment) {
		// Replies are posted against the clicked comment's id, not against mInfoId.
		PublishCommentNewNet netEngine = new PublishCommentNewNet(mCommentInfoId, comment, REPLY_COMMONTS);
		mReplyCommentNetTask = new NetTask(this, netEngine, TAG_REPLY);
		mReplyCommentNetTask.setListener(this);
		new Thread(mReplyCommentNetTask).start();
	}
	
	/**
	 * 发送点赞请求
	 * @param infoId	评论ID
	 * @param likeTag	点赞类型
	 */
	private void likeComment(String infoId, int likeTag) {
		UserLikeNetEngine netEngine = new UserLikeNetEngine(infoId, likeTag);
		mLikeCommentNetTask = new NetTask(this, netEngine, TAG_LIKE);
		mLikeCommentNetTask.setListener(this);
		new Thread(mLikeCommentNetTask).start();
	}

	@Override
	public void onCommentViewClick(String commentId) {
		MobclickAgent.onEvent(this, "2_3_3_8");
		replyComment(commentId); 
	}

	@Override
	public void onSubCommentClick(String commentId, String replyName, String fatherId) {
		MobclickAgent.onEvent(this, "2_3_3_9");
		isSubCommont = true;
		mReplyName = replyName;
		replyComment(commentId);
		// This runs after replyComment, so the named reply hint replaces the generic reply hint
		// set there.
		mCommontEditText.setHint(getString(R.string.reply_text, mReplyName));
	}

	/**
	 * 显示回复布局
	 * @param commentId
	 */
	private void replyComment(String commentId) {
		showEditText();
		showSoftKeyboard();
		mCommontEditText.setHint(getString(R.string.reply_hint1));
		// A click on a top-level comment also enters reply mode, so the reply goes to that
		// comment's id.
		isSubCommont = true;
		mCommentInfoId = commentId;
	}

	@Override
	public void likeClick(String infoId, int isReplyFloor, IUpdateLikeState updateLikeState) {
		// isReplyFloor both selects the analytics event and is passed to the server as the like
		// type.
		MobclickAgent.onEvent(this, isReplyFloor == 1 ? "2_3_3_4" : "2_3_3_5");
		mUpdateLikeState = updateLikeState;
		likeComment(infoId, isReplyFloor);
	}
	
	/**
	 * 显示软键盘
	 */
	private void showSoftKeyboard() {
		mCommontEditText.setFocusable(true);
		mCommontEditText.setFocusableInTouchMode(true);
		mCommontEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mCommontEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE); // 显示键盘
		inputManager.showSoftInput(mCommontEditText, 0);
	}

	/**
	 * 隐藏软键盘
	 */
	private void hideSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);// 隐藏软键盘
		im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(), 0);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK) {
			// After a successful login the text still in the box is sent, using whatever reply
			// mode was set before the login.
			sendComment();
		}
	}

	/**
	 * 发表一级评论后将内容更新在视图里
	 * @param commentId	评论ID
	 */
	private void addFatherComment(String commentId) {
		mUserName = UserInfo.getUserInfo(this).getAlias();
		FatherCommontsModel fatherCommontsModel = new FatherCommontsModel();
		fatherCommontsModel.setContent(mCommontEditText
				.getEditableText().toString());
		fatherCommontsModel.setLike(false);
		// The new comment is shown with local placeholder values until the list is reloaded from
		// the server.
		fatherCommontsModel.setTime("刚刚");
		fatherCommontsModel.setLikeNum("0");
		fatherCommontsModel.setCommentId(commentId);
		fatherCommontsModel.setName(mUserName);
		CommentView commontView = new CommentsViewsFactory(
				fatherCommontsModel, getLayoutInflater(), this, true)
				.createCommontView();
		// The view and the model are both put at the front, and the view at container index 0, so
		// that indices in mCommonts, mCommontsView and the container stay aligned.
		mCommontsView.addFirst(commontView);
		mContainer.addView(commontView.createCommontView(), 0);
		mCommonts.addFirst(fatherCommontsModel);
		// The new first child is made focusable and given focus.
		mContainer.getChildAt(0).setFocusable(true);
		mContainer.getChildAt(0).setFocusableInTouchMode(true);
		mContainer.getChildAt(0).requestFocus();
	}

	/**
	 * 发表二级评论后将内容更新在视图里
	 * @param fatherInfoId
	 * @param commentId
	 */
	private void addSubComment(String fatherInfoId, String commentId) {
		mUserName = UserInfo.getUserInfo(this).getAlias();
		// Linear search by comment id; the matching index i is used on mCommontsView, which is
		// only valid because the two lists are parallel. The loop does not stop at a match.
		for (int i = 0; i < mCommonts.size(); i++) {
			if (mCommonts.get(i).getCommentId().equals(fatherInfoId)) {
				CommentView commontView = mCommontsView.get(i);
				SubCommontsModel subCommontsModel = new SubCommontsModel();
				subCommontsModel.setContent(mCommontEditText.getEditableText()
						.toString());
				subCommontsModel.setLike(false);
				subCommontsModel.setTime("刚刚");
				subCommontsModel.setBeReplyName(mReplyName);
				subCommontsModel.setLikeNum("0");
				subCommontsModel.setCommentId(commentId);
				subCommontsModel.setFatherInfoId(fatherInfoId);
				subCommontsModel.setName(mUserName);
				subCommontsModel.setBeReplyName(mReplyName);
				// The sub-comment is added to that comment's floor view, and the floor view is
				// then made visible.
				commontView.getFloorView().addSubFloorView(subCommontsModel);
				commontView.showFloorView();
				mReplyName = "";
				commontView.hideDividerView();
			}
		}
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

	@Override
	public void likeClickNew(String commontId, int isReplyFloor) {
	}
}
