/*
 * Shows a web page in a WebView under a title bar that offers refresh and share, and can switch
 * between two pages through a two-button tab. The launching Intent supplies the start URL, an
 * optional share image URL and an optional ActivityModel; a model with a tab loads its left URL
 * first and lets the radio group swap pages. Links whose scheme matches the share prefix open a
 * share panel, and phone-style links open the dialer. After a successful share a network task
 * reports mShareUrl, and error code 0 reloads the home URL. The web callbacks fill mCurUrl and
 * mTitleText, which the title-bar refresh and share actions then read.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.android.cheyooh.Models.ActivityModel;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.ShareActivitySuccessNetEngine;
import com.android.cheyooh.network.resultdata.SimpleResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.ActivityUtil;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.TitleBarLayout;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ActivitiesActivity extends Activity implements View.OnClickListener, OnekeyShare.ShareComplete,
		NetTask.NetTaskListener, TitleBarLayout.TitleBarListener {
	public static String KEY_ACTIVITY_MODEL = "ACTIVITY_MODEL";
    private static String TAG = "ActivitiesActivity";
	/**
	 * Compared case-insensitively against the start of a link; the link's single-quoted arguments
	 * (title, icon URL, share URL) follow it.
	 */
	private static String URL_MATCH_TARGET = "cheyoohaction:shareUrl";
    public static final String EVENT_URL = "url";
    public static final String EVENT_IMG_URL = "imageUrl";
    private String mHomeUrl;
    /**
     * Last URL whose load finished; null until the first page finishes, and used by refresh, menu
     * share and the retry button.
     */
    private String mCurUrl;
	private WebView mWebView;
	private View mWaitView;
    private RadioGroup mRadioGroup;
    private TitleBarLayout mTitleLayout;
	private ActivityModel mActivityModel;
    private String mImageUrl;
	/**
	 * URL sent to the server once a share completes; set just before each share panel opens.
	 */
	private String mShareUrl;
    private NetTask mNetTask;
    /**
     * Latest page title, never null, used as the share title from the navigation menu.
     */
    private String mTitleText = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requesting the window feature has to happen before setContentView, hence this order.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.acitivities_layout);
		// initData must run first because initView reads mActivityModel and mHomeUrl.
		initData();
		initView();
	}

	private void initData() {
		Intent intent = getIntent();
		mHomeUrl = intent.getStringExtra(EVENT_URL);
        if (intent.hasExtra(EVENT_IMG_URL)) {
            mImageUrl = intent.getStringExtra(EVENT_IMG_URL);
        }
		mActivityModel = (ActivityModel)intent.getSerializableExtra(
                KEY_ACTIVITY_MODEL);
	}

	private void initView() {
		initTitle();
		// A tabbed model starts on its left URL and the url extra is not loaded here.
		if (mActivityModel != null && mActivityModel.getHasTab() == 1) {
			initWebView(mActivityModel.getLeftUrl());
			showRadioButton();
		} else {
			initWebView(mHomeUrl);
		}
		// The wait view stays visible until onPageFinished hides it.
		initWaitView();
	}

	private void initWaitView() {
		mWaitView = findViewById(R.id.wait_view_layout);
		mWaitView.setVisibility(View.VISIBLE);
	}

	private void showWait() {
		// Resets the wait view to its loading state and clears the button listener, so taps on it
		// do nothing while the page reloads.
		mWebView.setVisibility(View.GONE);
		mWaitView.setVisibility(View.VISIBLE);
		mWaitView.findViewById(R.id.wait_view_layout_progress_bar).
				setVisibility(View.VISIBLE);
		((TextView)mWaitView.findViewById(R.id.wait_view_layout_textview)).
				setText(R.string.loading_wait);
		mWaitView.findViewById(R.id.wait_view_layout_button).
				setOnClickListener(null);
	}

	/**
	 * Also called on every tab switch; it looks up the same WebView from the layout, replaces its
	 * clients and loads the given URL.
	 */
	private void initWebView(String webViewurl) {
		mWebView = (WebView) findViewById(R.id.browser_layout_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setSaveFormData(false);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setFocusableInTouchMode(true);
		mWebView.requestFocus();
		mWebView.requestFocusFromTouch();
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		mWebView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				// Downloads are passed to ActivityUtil.downloadApk with the application context;
				// an empty URL is ignored.
				if (!TextUtils.isEmpty(url)) {
					ActivityUtil.
							downloadApk(getApplicationContext(), url);
                }
			}
		});
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				LogUtil.i(TAG, "shouldOverrideUrlLoading: ");
				boolean ret = true;
				// The do/while(false) lets either failed check break out to the phone and default
				// handling below.
				do {
					// The link must be strictly longer than the prefix, so the bare prefix alone
					// is not a share request.
					if (url == null || url.length() <= URL_MATCH_TARGET.length())
						break;
					if (!url.substring(0, URL_MATCH_TARGET.length())
							.equalsIgnoreCase(URL_MATCH_TARGET))
						break;
					// Yields the quoted values in order, e.g. a link ending ('A%20B','i','s')
					// gives title "A B", icon "i", share URL "s".
					String[] params = parseUrl(url, 3);
					LogUtil.i(TAG, "title: " + params[0] + " icoUrl:" + params[1]
							+ " shareUrl:" + params[2]);
					mShareUrl = params[2];
					showShare(params[0], params[1], params[2]);
					// Returning true stops the WebView from navigating to the share link itself.
					return ret;
				} while (false);

				// Any other link is checked for a phone prefix; e.g. "tel:123" yields "123" and
				// opens the dialer.
				String phoneNumber = getTelphoneNumber(url);
				if (phoneNumber != null) {
					Intent intent = new Intent(Intent.ACTION_DIAL,
							Uri.parse("tel:" + phoneNumber));
					try {
						// A dialer failure is only logged; ret stays true, so the WebView still
						// does not load the link.
						startActivity(intent);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				} else {
					// Links that are neither share nor phone links get the default WebViewClient
					// answer.
					ret = super.shouldOverrideUrlLoading(view, url);
				}

				return ret;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mWaitView.getVisibility() == View.VISIBLE) {
					mWaitView.setVisibility(View.GONE);
				}
				// Updated after every finished load, so refresh and share always use the latest
				// page.
				mCurUrl = url;
				super.onPageFinished(view, url);
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                // With a tab, the tab labels come from the model rather than the page title; the
                // title text is shown only when there is no tab.
                mTitleText = title != null ? title : "";
                if (mActivityModel != null &&
                        mActivityModel.getHasTab() == 1) {
                    // mRadioGroup is assigned in showRadioButton, which initView calls right after
                    // the first initWebView; the title arrives later through this callback.
                    RadioButton leftRbtn = ((RadioButton)mRadioGroup.getChildAt(0));
                    RadioButton rightRbtn = ((RadioButton)mRadioGroup.getChildAt(1));
                    leftRbtn.setText(mActivityModel.getLeftTitle());
                    rightRbtn.setText(mActivityModel.getRightTitle());
                } else {
                    mTitleLayout.setTitleText(title);
                }
                super.onReceivedTitle(view, title);
            }

            @Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				// Page alerts appear as a HintDialog; result.cancel() hands control back to the
				// page at once instead of waiting for the confirm button.
				final HintDialog dlg = new HintDialog(ActivitiesActivity.this);
				dlg.setContent(message);
				dlg.showTitle(getString(R.string.tip));
				dlg.setOnClickListener(getString(R.string.confirm),
						new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								dlg.cancel();
							}
						});
				result.cancel();
				dlg.show();
				return true;
			}
		});
		mWebView.loadUrl(webViewurl);
	}

	private String getTelphoneNumber(String url) {
		String ret = null;
		String[] array = { "wtai://wp/mc;", "callto:", "tel:" };
		for (String str : array) {
			int position = url.indexOf(str);
			if (position != -1) {
				int extra = str.length();
				ret = url.substring(position + extra);
				break;
			}
		}

		return ret;
	}

    private void initTitle() {
        mTitleLayout = (TitleBarLayout)findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(true);
        mTitleLayout.setPopupWindowWidth(110);
        ArrayList<TitleBarLayout.NaviItem> naviItems =
                new ArrayList<TitleBarLayout.NaviItem>();
        // Order matters: onNaviItemClick treats position 0 as refresh and position 1 as share.
        naviItems.add(new TitleBarLayout.NaviItem(R.drawable.webview_refresh,
                getString(R.string.webview_refresh)));
        naviItems.add(new TitleBarLayout.NaviItem(R.drawable.webview_share,
                getString(R.string.webview_share)));
        mTitleLayout.setNavigationList(naviItems);
        mTitleLayout.setTitleBarListener(this);
    }

    private void showRadioButton() {
        // Child 0 of the title bar's radio group is the left tab and child 1 the right; the left
        // starts checked.
        mRadioGroup = mTitleLayout.getRadioGroup();
        ((RadioButton)mRadioGroup.getChildAt(0)).setChecked(true);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Defaults describe the left tab selected; only checkedId 1 swaps colors,
                // backgrounds and URL, and any other id keeps the left state.
                int left_bg_id = R.drawable.title_left_selected;
                int right_bg_id = R.drawable.title_right_disselected;
                int left_text_color = Color.parseColor("#374756");
                int right_text_color = Color.parseColor("#e3e3e3");

                String url = mActivityModel.getLeftUrl();

                switch (checkedId) {
                    case 0:
                        break;
                    case 1:
                        left_bg_id = R.drawable.title_left_disselected;
                        right_bg_id = R.drawable.title_right_selected;
                        url = mActivityModel.getRightUrl();
                        left_text_color = Color.parseColor("#e3e3e3");
                        right_text_color = Color.parseColor("#374756");
                        break;
                }

                ((RadioButton)group.getChildAt(0)).setTextColor(left_text_color);
                ((RadioButton)group.getChildAt(1)).setTextColor(right_text_color);
                group.getChildAt(0).setBackgroundResource(left_bg_id);
                group.getChildAt(1).setBackgroundResource(right_bg_id);
                // Each switch reloads the WebView with the chosen URL and shows the wait view
                // again until that page finishes.
                initWebView(url);
                initWaitView();
            }
        });
    }

	/**
	 * Collects up to paramNum single-quoted values in order, URL-decoding each as UTF-8; the lazy
	 * match ends each value at the next quote, and slots with no match stay null.
	 */
	private String[] parseUrl(String url, int paramNum) {
		String[] paras = new String[paramNum];
		int index = 0;
		Pattern p = Pattern.compile("'(.*?)'");
		Matcher m = p.matcher(url);
		while (index < paramNum && m.find()) {
			String s = m.group(1);
			if (s != null) {
				try {
					paras[index] = URLDecoder.decode(s, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			} else {
				paras[index] = "";
            }
			++index;
		}
		return paras;
	}

	/**
	 * Dialog with a title, a content text and one confirm button; setContent ignores null or empty
	 * text so the layout's text stays.
	 */
	public class HintDialog extends Dialog {
		public HintDialog(Context context) {
			super(context, R.style.custom_dialog_theme);
			init();
		}

		private void init() {
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.hint_dialog);
			mTitleTv = (TextView) findViewById(R.id.hint_dialog_title_tv);
			mContentTv = (TextView) findViewById(R.id.hint_dialog_content_tv);
			mConfirmButton = (Button) findViewById(R.id.hint_dialog_button1);
		}

		public void setContent(String content) {
			if (content != null && !"".equals(content)) {
				mContentTv.setText(content);
			}
		}

		public void showTitle(String string) {
			mTitleTv.setText(string);
		}

		public void setOnClickListener(String s, View.OnClickListener listener) {
			mConfirmButton.setText(s);
			mConfirmButton.setOnClickListener(listener);
		}

		private Button mConfirmButton;
		private TextView mContentTv, mTitleTv;
	}

	/**
	 * Back steps through web history first and finishes the screen only when there is none.
	 */
	private void backClick() {
		if (mWebView != null && mWebView.canGoBack()) {
			mWebView.goBack();
		} else {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			backClick();
			// Returning true consumes the key so the default back handling does not also run.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showShare(final String title, final String imgUrl,
			final String url) {
		OnekeyShare oks = OnekeyShare.getInstance(this);
		oks.setNotification(R.drawable.ic_launcher_new, getString(R.string.app_name));
		oks.setTitle(title);
		oks.setTitleUrl(url);
		oks.setText(title);
		oks.setUrl(url);
		oks.setComment(getString(R.string.share));
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl(url);
		// This second setText replaces the first, so most platforms get the title plus the URL.
		oks.setText(title + " " + url);
		if (!TextUtils.isEmpty(imgUrl)) {
			oks.setImageUrl(imgUrl);
        }

		oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
			@Override
			public void onShare(Platform platform,
					Platform.ShareParams paramsToShare) {
				String name = platform.getName();
				// WeChat, Moments and QQ get the title alone as text; WeChat parameters also get
				// their shareType set.
				if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)
						|| name.equals(QQ.NAME)) {
					paramsToShare.text = title;
					if (paramsToShare instanceof WechatHelper.ShareParams) {
						WechatHelper.ShareParams sp = (WechatHelper.ShareParams) paramsToShare;
						sp.shareType = 4;
						sp.text = title;
					}
				}
			}
		});
		oks.setSilent(false);
        // Completion comes back through shareSuccess, which starts the report task.
        oks.setShareComplete(this);
		oks.show(this);
	}

	private void startShareNetTask() {
		ShareActivitySuccessNetEngine engine = new ShareActivitySuccessNetEngine(
				mShareUrl);
		// Uses tag 1 and runs on a new thread; the outcome arrives through this activity's
		// NetTaskListener methods.
		mNetTask = new NetTask(this, engine, 1);
		mNetTask.setListener(this);
		new Thread(mNetTask).start();
	}

	@Override
	public void shareSuccess() {
		LogUtil.e(TAG, "分享成功");
		startShareNetTask();
	}

	@Override
	public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
		SimpleResultData result = (SimpleResultData) engine.getResultData();
		if (result != null) {
			// Only error code 0 triggers a reload, and it loads mHomeUrl rather than the current
			// page.
			if (result.getErrorCode() == 0) {
				LogUtil.e(TAG, "刷新成功");
				mWebView.loadUrl(mHomeUrl);
			}
		}
	}

	/**
	 * Errors and cancellations of the report task are ignored.
	 */
	@Override
	public void onTaskRunError(int tag) {

	}

	@Override
	public void onTaskRunCanceled(int tag) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wait_view_layout_button:
			// Retry reloads the last finished page, or the home URL if no page has finished yet.
			if (TextUtils.isEmpty(mCurUrl)) {
				mWebView.loadUrl(mHomeUrl);
            } else {
				mWebView.loadUrl(mCurUrl);
            }

			showWait();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// A report task still running is cancelled when the screen closes.
		if (mNetTask != null && mNetTask.isTaskRunning()) {
			mNetTask.cancel();
		}
		if (mWebView != null) {
			mWebView.clearCache(true);
			mWebView.clearHistory();
			mWebView.clearMatches();
        }
		super.onDestroy();
	}

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onNaviItemClick(int position) {
        if (position == 0) {
            mWebView.loadUrl(mCurUrl);
        } else if (position == 1) {
            // Sharing from the menu reports the current page URL as the shared link.
            mShareUrl = mCurUrl;
            showShare(mTitleText, mImageUrl, mCurUrl);
        }
    }
}
