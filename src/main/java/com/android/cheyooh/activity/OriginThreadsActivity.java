/*
 * Shows a topic's comment thread and lets the user reply to and like its comments. The thread is
 * loaded on a background NetTask and built into a container, and the screen switches between a
 * wait view, an error view with a retry button and the content. Tapping a comment or sub-comment
 * opens a reply box with the soft keyboard. Sending posts the reply, going through login first if
 * needed, and on success adds the new sub-comment under its parent. Load, reply and like requests
 * all report to the same onTaskRun callbacks, and each callback tells them apart by tag.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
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
import com.android.cheyooh.network.engine.OriginThreadNetEngine;
import com.android.cheyooh.network.engine.PublishCommentNewNet;
import com.android.cheyooh.network.engine.UserLikeNetEngine;
import com.android.cheyooh.network.resultdata.CommontsResultData;
import com.android.cheyooh.network.resultdata.PublishCommentNewResultData;
import com.android.cheyooh.network.resultdata.PublishCommentResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.view.CommentEditText;
import com.android.cheyooh.view.TitleBarLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 话题详情
 * 
 */
public class OriginThreadsActivity extends Activity implements
		TitleBarLayout.TitleBarListener, View.OnClickListener, NetTask.NetTaskListener,
		CommentViewClickListener {

	/**
	 * 标题传递对应的key
	 */
	public static final String INFO_TITLE = "info_title";

	/**
	 * 资讯id对应的key
	 */
	public static final String INFO_ID = "info_id";

	/**
	 * 评论id对应的key
	 */
	public static final String COMMENT_ID = "comment_id";

	/**
	 * 子评论对应的key
	 */
	public static final String REPLY_COMMONTS = "info_child_comment";

	/**
	 * 请求码定义
	 */
	private static final int REQUEST_CODE_LOGIN = 102;

	/**
	 * Tags handed to each NetTask so the shared callbacks can tell which request finished.
	 */
	private static final int TAG_LOAD_COMMENTS = 0;

	private static final int TAG_REPLY = 2;

	private static final int TAG_LIKE = 3;

	private TextView mInfoTitle;

	private LinearLayout mContainer;

	private RelativeLayout mOriginInfoLayout;

	private CommentEditText mCommontEditText;

	private TextView mSendTv;

	private View mConverLayout;

	private LinearLayout editTextLayout;

	/**
	 * 评论被回复时，回复评论的用户名
	 */
	private String mReplyName;

	/**
	 * Parent comments from the last successful load; addSubComment assumes the comment at index i
	 * here belongs with the view at index i in mCommontsView.
	 */
	private List<FatherCommontsModel> mCommonts = new ArrayList<FatherCommontsModel>();

	/**
	 * Views built by CommentsViewsFactory, appended after each successful load.
	 */
	private LinkedList<CommentView> mCommontsView = new LinkedList<CommentView>();

	private View mWaitView;

	private ProgressBar mWaitPgb;

	private TextView mWaitTv;

	/**
	 * 正在发表评论的infoId
	 */
	private String mCommentInfoId;

	/**
	 * Only this load task is cancelled by onBackClick; reply and like tasks are left running.
	 */
	private NetTask mCommentNetTask;

	private NetTask mReplyCommentNetTask;

	private NetTask mLikeCommentNetTask;

	private static Handler myHandler = new Handler();

	private String mTitle;

	private String mCommentNum;

	private String mInfoId;

	/**
	 * 用户名
	 */
	private String mUserName;

	/**
	 * 原话题的commentId
	 */
	private String mCommentId;
	
	/**
	 * 修改点赞状态的接口，用于在点赞请求成功或失败后，更新评论列表的相应 显示
	 */
	private IUpdateLikeState mUpdateLikeState;

	/**
	 * Order matters: the title bar is bound first, and the intent data is read before initView
	 * puts the title into the header text. The wait view must exist before showWait hides the
	 * container and the load starts.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.origin_threads_layout);
		initTitle();
		getdata();
		initView();
		initWatiView();
		showWait();
		loadCommontsData();
	}

	/**
	 * 获取传递的数据
	 */
	private void getdata() {
		mTitle = getIntent().getStringExtra(INFO_TITLE);
		mCommentId = getIntent().getStringExtra(COMMENT_ID);
		mInfoId = getIntent().getStringExtra(INFO_ID);
		mCommentNum = getIntent().getStringExtra("comments_size");
		// finish() only asks the activity to close; the rest of onCreate still runs after it.
		if (TextUtils.isEmpty(mCommentId)) {
			finish();
		}

	}

	/**
	 * 初始化界面显示
	 */
	private void initView() {
		mInfoTitle = (TextView) findViewById(R.id.comment_tv);

		mContainer = (LinearLayout) findViewById(R.id.layout_container);
		mInfoTitle.setText(getString(R.string.origin_info, mTitle));
		mOriginInfoLayout = (RelativeLayout) findViewById(R.id.layout_origin_info);
		mOriginInfoLayout.setOnClickListener(this);

		editTextLayout = (LinearLayout) findViewById(R.id.rl_edit);
		mConverLayout = findViewById(R.id.layout_conver);
		mConverLayout.setOnClickListener(this);
		// Returning false leaves the touch unconsumed, so the click listener set just above also
		// receives it.
		mConverLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideSoftKeyboard();
				hideEditText();
				return false;
			}
		});

		mCommontEditText = (CommentEditText) findViewById(R.id.info_detail_comment);

		mCommontEditText
				.setInputMethodHideListener(new CommentEditText.InputMethodHideListener() {
					@Override
					public void hideInputMethod() {
						hideSoftKeyboard();
						hideEditText();
					}
				});

		mSendTv = (TextView) findViewById(R.id.info_comment_send);
		mSendTv.setOnClickListener(this);
		mCommontEditText.addTextChangedListener(new EditTextWatcher(this,
				mCommontEditText, mSendTv));
	}

	/**
	 * 初始化标题
	 */
	private void initTitle() {
		TitleBarLayout titleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
		titleLayout.showBackIndicator(true);
		titleLayout.showNavigation(false);
		titleLayout.setTitleBarListener(this);
		titleLayout.setTitleText(R.string.origin_thread);
	}

	@Override
	public void onNaviItemClick(int position) {
	}

	@Override
	public void onBackClick() {
		// Cancels only the comment load before closing.
		if (mCommentNetTask != null) {
			mCommentNetTask.cancel();
			mCommentNetTask = null;
		}
		this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_origin_info:
			// 统计点击原话题
			MobclickAgent.onEvent(this, "4_2_5_3_4_1");
			// 进入原话题的详情
			Intent intent = new Intent(this, InformationDetailActivity.class);
			intent.putExtra("comments_size", mCommentNum);
			intent.putExtra("information_id", mInfoId);
			startActivity(intent);
			break;
		case R.id.info_comment_send:
			// 发表回复评论
			if (mCommontEditText.getText().length() >= 1) {
				if (UserInfo.isLogin(this)) {
					sendComment();
				} else {
					hideSoftKeyboard();
					hideEditText();
					gotoLogin();
				}
			}
			break;
		case R.id.layout_conver:
			hideSoftKeyboard();
			hideEditText();
			break;
		// This button is shown and wired to this listener only by showError, so a tap retries the
		// load.
		case R.id.wait_view_layout_button:
			showWait();
			loadCommontsData();
			break;
		}
	}

	/**
	 * 初始化等待界面
	 */
	private void initWatiView() {
		mWaitView = findViewById(R.id.wait_view_layout);
		mWaitPgb = (ProgressBar) mWaitView
				.findViewById(R.id.wait_view_layout_progress_bar);
		mWaitTv = (TextView) mWaitView
				.findViewById(R.id.wait_view_layout_textview);
	}

	/**
	 * 显示等待界面
	 */
	private void showWait() {
		mContainer.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitTv.setText(R.string.loading_wait);
		// Clears any click handler on the wait view while a load is in progress.
		mWaitView.setOnClickListener(null);
		mWaitPgb.setVisibility(View.VISIBLE);
		mWaitTv.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示评论内容
	 */
	private void showContent() {
		mContainer.setVisibility(View.VISIBLE);
		mWaitView.setVisibility(View.GONE);
	}

	/**
	 * 显示错误界面
	 */
	private void showError() {
		mContainer.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitPgb.setVisibility(View.GONE);
		mWaitTv.setText(R.string.load_faild_please_try_again);
		// Reveals the retry button and routes its click to onClick.
		mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(
				View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_button)
				.setOnClickListener(this);
	}

	/**
	 * 加载评论数据
	 */
	private void loadCommontsData() {
		// The load is keyed by the topic's comment id and runs on a new thread; its result comes
		// back through the listener with TAG_LOAD_COMMENTS.
		BaseNetEngine engine = new OriginThreadNetEngine(mCommentId);
		mCommentNetTask = new NetTask(this, engine, TAG_LOAD_COMMENTS);
		mCommentNetTask.setListener(this);
		new Thread(mCommentNetTask).start();
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		if (tag == TAG_LOAD_COMMENTS) {
			CommontsResultData commontsResultData = (CommontsResultData) engine
					.getResultData();
			if (commontsResultData != null
					&& commontsResultData.getErrorCode() == 0) {
				showContent();
				mCommonts = commontsResultData.getCommonts();
				// A thread with no comments is treated as a failure, so the error view replaces
				// the content that showContent just displayed.
				if (mCommonts != null && mCommonts.size() >= 1) {
					addCommontsView(mCommonts);
				} else {
					showError();
				}
			} else {
				showError();
			}
		} else if (tag == TAG_REPLY) {
			PublishCommentNewResultData publishCommentNewResultData = 
					(PublishCommentNewResultData) engine.getResultData();
			if (publishCommentNewResultData != null
					&& publishCommentNewResultData.getErrorCode() == 0) {
				// This runs before the box is cleared because addSubComment reads the reply text
				// from the edit box.
				addSubComment(publishCommentNewResultData.getFatherInfoId(),
						publishCommentNewResultData.getInfoId());
				mCommontEditText.setText("");
				Toast.makeText(this,
						getString(R.string.publish_comment_successful),
						Toast.LENGTH_SHORT).show();
				MobclickAgent.onEvent(this, "4_2_5_3_4_5_1", mCommentInfoId);
			}
		} else if (tag == TAG_LIKE) {
			PublishCommentResultData result = (PublishCommentResultData) engine
					.getResultData();
			// A nonzero error code tells the clicked comment to reset its like display; zero
			// confirms it.
			if (result.getErrorCode() != 0) {
				mUpdateLikeState.updateLikeState(false);
			} else {
				mUpdateLikeState.updateLikeState(true);
			}
		}

	}

	@Override
	public void onTaskRunError(int tag) {
		if (tag == TAG_LOAD_COMMENTS) {
			showError();
		} else if (tag == TAG_REPLY) {
			Toast.makeText(this, getString(R.string.publish_comment_fail),
					Toast.LENGTH_SHORT).show();
		} else if (tag == TAG_LIKE) {
			// 点赞请求出错，重置点赞状态
			mUpdateLikeState.updateLikeState(false);
		}

	}

	/**
	 * Cancellation leaves the current view state unchanged.
	 */
	@Override
	public void onTaskRunCanceled(int tag) {
	}

	/**
	 * 设置评论信息
	 * 
	 * @param commonts
	 */
	private void addCommontsView(List<FatherCommontsModel> commonts) {
		// Guard: a null or empty list adds no views.
		if (commonts == null || commonts.size() == 0) {
			return;
		}
		CommentsViewsFactory viewFactory = new CommentsViewsFactory(commonts,
				mContainer, getLayoutInflater(), this, false);
		viewFactory.addCommomtsView();
		mCommontsView.addAll(viewFactory.getCommontsView());
	}

	@Override
	public void onCommentViewClick(String infoId) {
		MobclickAgent.onEvent(this, "4_2_5_3_4_4");
		replyComment(infoId);
	}

	@Override
	public void onSubCommentClick(String infoId, String replyName,
			String fatherId) {
		MobclickAgent.onEvent(this, "4_2_5_3_4_5");
		mReplyName = replyName;
        // replyComment sets the generic hint, so the custom hint at the end must come after it.
        onCommentViewClick(infoId);
		replyComment(infoId);
		// Overrides the generic hint with one naming the user being replied to, e.g. a reply to a
		// sub-comment by another user shows that user's name.
		mCommontEditText.setHint(getString(R.string.reply_text, mReplyName));
	}

	/**
	 * 回复某条评论
	 * 
	 * @param commentId
	 */
	private void replyComment(String commentId) {
		showEditText();
		showSoftKeyboard();
		mCommontEditText.setHint(getString(R.string.reply_hint1));
		// Stored as the reply target for sendReplyComment, including when the send is resumed
		// after login.
		mCommentInfoId = commentId;
	}

	@Override
	public void likeClick(String infoId, int type,
			IUpdateLikeState updateLikeState) {
		// Only the latest click's callback is kept, so a like result always updates the comment
		// clicked most recently.
		mUpdateLikeState = updateLikeState;
		// Type 1 logs one analytics event; any other type logs the other.
		MobclickAgent.onEvent(this, type == 1 ? "4_2_5_3_4_2" : "4_2_5_3_4_3");
		likeComment(infoId, type);
	}

	private void showSoftKeyboard() {
		// The box is made focusable before requestFocus so that it can take focus and receive the
		// keyboard.
		mCommontEditText.setFocusable(true);
		mCommontEditText.setFocusableInTouchMode(true);
		mCommontEditText.requestFocus();
		InputMethodManager inputManager = (InputMethodManager) mCommontEditText
				.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		inputManager.showSoftInput(mCommontEditText, 0);
	}

	private void hideSoftKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mCommontEditText.getApplicationWindowToken(),
				0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any other result, such as a cancelled login, sends nothing and leaves the typed text in
		// the box.
		if (requestCode == REQUEST_CODE_LOGIN && resultCode == Activity.RESULT_OK) {
			sendComment();
		}
	}

	/**
	 * 隐藏评论框
	 */
	private void hideEditText() {
		// Hiding is delayed 100 ms while showEditText acts at once, so a show within 100 ms of a
		// hide is undone when the pending hide runs.
		myHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				editTextLayout.setVisibility(View.GONE);
				mConverLayout.setVisibility(View.GONE);
			}
		}, 100);
	}

	/**
	 * 显示评论框
	 */
	private void showEditText() {
        editTextLayout.setVisibility(View.VISIBLE);
        mConverLayout.setVisibility(View.VISIBLE);
	}

	/**
	 * 向服务器发送回复评论请求
	 */
	private void sendReplyComment(String text) {
		// Posts the text as a reply to mCommentInfoId, passing the REPLY_COMMONTS key string as
		// the third argument.
		PublishCommentNewNet engine = new PublishCommentNewNet(mCommentInfoId, text, REPLY_COMMONTS);

		mReplyCommentNetTask = new NetTask(this, engine, TAG_REPLY);
		mReplyCommentNetTask.setListener(this);
		new Thread(mReplyCommentNetTask).start();
	}

	/**
	 * 提交点赞请求
	 * 
	 * @param commectId
	 * @param likeType
	 */
	private void likeComment(String commectId, int likeType) {
		UserLikeNetEngine engine = new UserLikeNetEngine(commectId, likeType);
		mLikeCommentNetTask = new NetTask(this, engine, TAG_LIKE);
		mLikeCommentNetTask.setListener(this);
		new Thread(mLikeCommentNetTask).start();

	}

	/**
	 * 发送回复
	 */
	private void sendComment() {
		// The text is not cleared here; only a successful reply clears it, so after a failure the
		// text stays in the box.
		sendReplyComment(mCommontEditText.getEditableText().toString());
		hideSoftKeyboard();
		hideEditText();
	}

	private void gotoLogin() {
		Intent intent = new Intent(this, UserLoginActivity.class);
		intent.putExtra("forward", 1);
		startActivityForResult(intent, REQUEST_CODE_LOGIN);
	}

	/**
	 * 回复评论后，在评论列表中添加回复评论
	 * 
	 * @param fatherCommentId
	 * @param subCommentId
	 */
	private void addSubComment(String fatherCommentId, String subCommentId) {
		// The new sub-comment is credited to the stored alias of the logged-in user.
		mUserName = UserInfo.getUserInfo(this).getAlias();
		for (int i = 0; i < mCommonts.size(); i++) {
			// Each parent is matched by id, and the same index i picks its view from
			// mCommontsView.
			if (mCommonts.get(i).getCommentId().equals(fatherCommentId)) {
				CommentView commentView = mCommontsView.get(i);
				SubCommontsModel subCommont = new SubCommontsModel();
				subCommont.setContent(mCommontEditText.getEditableText()
						.toString());
				subCommont.setLike(false);
				// The new entry is shown as "just now" with zero likes and not yet liked by the
				// user.
				subCommont.setTime("刚刚");
				subCommont.setBeReplyName(mReplyName);
				subCommont.setLikeNum("0");
				subCommont.setCommentId(subCommentId);
				subCommont.setFatherInfoId(fatherCommentId);
				subCommont.setName(mUserName);
				subCommont.setBeReplyName(mReplyName);
				commentView.getFloorView().addSubFloorView(subCommont);
				commentView.showFloorView();
				// Clears the reply name so a later reply to a top-level comment carries no stale
				// target.
				mReplyName = "";
			}
		}
	}

	@Override
	public void likeClickNew(String infoId, int type) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Starts and stops the analytics session with the activity's visible lifetime.
		MobclickAgent.onResume(this);       
	  }
	@Override
	  protected void onPause() {
	    super.onPause();
	    MobclickAgent.onPause(this);
	  }
}
