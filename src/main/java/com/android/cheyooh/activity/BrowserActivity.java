/*
 * Shows a web page in a WebView, with the URL and title taken from the launching intent, and
 * surrounds it with home, refresh, back, forward and favorite buttons. The WebViewClient sets
 * those buttons' state at each page start and page finish. It also intercepts custom URL prefixes:
 * phone prefixes open the dialer, and a location prefix runs a location lookup whose coordinates
 * are passed back into a JavaScript function on the page. File-upload requests from the page wait
 * in mUploadMessage until a gallery or camera result arrives in onActivityResult, or the chooser
 * is cancelled. Favorites are stored per URL and user uid in NewsFavoriteDatabase.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.webkit.DownloadListener;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.amap.api.location.AMapLocation;
import com.android.cheyooh.Models.NewsFavoriteModel;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.database.NewsFavoriteDatabase;
import com.android.cheyooh.network.engine.StatisticNetEngine;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.AutoLocation;
import com.android.cheyooh.util.AutoLocation.AutoLocationListener;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.dialog.OptionDialog;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

/**
 * Callers can launch it through startBrowserActivity, which puts the url and title extras under
 * KEY_URL and KEY_TITLE.
 */
public class BrowserActivity extends Activity implements OnClickListener
{

    /**
     * Pending upload callback from the page. showChooseDialog sets it, and it must be answered
     * once, with a Uri or null, and then cleared. The dialog's cancel handler or onActivityResult
     * does that.
     */
    private ValueCallback<Uri> mUploadMessage;

    /**
     * Request code for the gallery picker; onActivityResult tells it apart from CAMERA_RESULTCODE.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    private static final int CAMERA_RESULTCODE = 2;

    private ImageButton mHomeBtn;

    public static final String TAG = "BrowserNewsActivity";

    /**
     * Small bar that shows the load percentage from onProgressChanged, while mProgress is the
     * spinner that replaces the refresh button during a load.
     */
    private ProgressBar mProgressbar = null;

    private WebView mWebView;

    /**
     * Replaced by the intent extra in initData and loaded once in onStart.
     */
    private String mRequestUrl = "";

    /**
     * True from onPageStarted until onPageFinished; onDestroy reads it to decide whether loading
     * must be stopped first.
     */
    private boolean mIsLoadingUrl = false;

    /**
     * Blocks a second location lookup from starting. The location callback clears it, and so does
     * the key handler when it stops a lookup.
     */
    private boolean mIsLocating = false;

    private ImageButton mRefreshBtn;

    private ProgressBar mProgress;

    /**
     * Starts as the intent's title and is then replaced by each page title the WebView reports.
     * The favorite button stores it alongside the URL.
     */
    private String mTitle = "";

    private NewsFavoriteDatabase mFavoriteDatabase;

    private ImageButton mGoBackBtn;

    private ImageButton mGoForwardBtn;

    private ImageButton mFavoriteBtn;

    /**
     * Set by onReceivedError so that the following onPageFinished keeps the error overlay visible;
     * the retry button clears it.
     */
    private boolean mIsError = false;

    private RelativeLayout mErrorLayout;

    private LinearLayout mErrorLoadingLayout;

    private Button mRetryBtn;

    private ProgressDialog mProgressDialog;

    public static final String KEY_URL = "url";

    public static final String KEY_TITLE = "title";
    
    /**
     * Kept in a field so onKeyDown can stop a running lookup.
     */
    AutoLocation mAutoLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window features requested after
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.browser_layout);
        // The page is not loaded here but in onStart. So by the time the WebViewClient callbacks
        // touch the progress views and nav buttons, initNavButtons has already assigned them.
        initData();
        initViews();
        initWebView();
        initNavButtons();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Analytics session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void initData()
    {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle != null)
        {
            mRequestUrl = bundle.getString(KEY_URL);
            mTitle = bundle.getString(KEY_TITLE);
            // The favorites database is obtained only when extras are present.
            mFavoriteDatabase = NewsFavoriteDatabase.instance(this);
        }
        LogUtil.i(TAG, "mRequestUrl:" + mRequestUrl);
    }

    private void initNavButtons()
    {
        mHomeBtn = (ImageButton) findViewById(R.id.browser_home_button);
        mHomeBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Home closes the activity instead of walking back through the web history.
                finish();
            }
        });

        mRefreshBtn = (ImageButton) findViewById(R.id.browser_refresh_button);
        mRefreshBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The refresh button is hidden while a page loads and shown again in
                // onPageFinished, so a reload cannot be triggered mid-load from here.
                mWebView.reload();
            }
        });

        mProgress = (ProgressBar) findViewById(R.id.browser_progress);

        mGoBackBtn = (ImageButton) findViewById(R.id.browser_go_back_button);
        mGoBackBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mWebView.canGoBack())
                {
                    mWebView.goBack();
                }
            }
        });

        mGoForwardBtn = (ImageButton) findViewById(R.id.browser_go_foward_button);
        mGoForwardBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                if (mWebView.canGoForward())
                {
                    mWebView.goForward();
                }
            }
        });

        mFavoriteBtn = (ImageButton) findViewById(R.id.browser_favorite_button);
        mFavoriteBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Favorites are keyed by URL and uid, so a logged-out user gets the login hint
                // instead.
                if (UserInfo.isLogin(BrowserActivity.this))
                {
                    String uid = UserInfo.getUid(BrowserActivity.this);
                    // Uses the URL currently shown rather than mRequestUrl, so after following
                    // links the visible page is what gets saved or removed.
                    String url = mWebView.getUrl();
                    // Toggle. An unsaved page is added and the star is filled; a saved page is
                    // deleted and the star is cleared. Either branch toasts the outcome.
                    if (!mFavoriteDatabase.isFavorite(url, uid))
                    {
                        boolean success = mFavoriteDatabase
                                .add(new NewsFavoriteModel(null, url, mTitle, null, null, uid));
                        if (success)
                        {
                            mFavoriteBtn.setImageResource(R.drawable.favorite_btn_check_star);

                            // 统计收藏
                            StatisticNetEngine engine = new StatisticNetEngine("collect_news", null);
                            // Reports the collect event on a new thread so the network request
                            // stays off the UI thread.
                            new Thread(new NetTask(BrowserActivity.this, engine, 0)).start();

                            Toast.makeText(BrowserActivity.this, R.string.collect_success, Toast.LENGTH_SHORT).show();
                        }
                        else
                        {
                            Toast.makeText(BrowserActivity.this, R.string.collect_failed, Toast.LENGTH_SHORT).show();
                        }
                    }
                    else
                    {
                        boolean success = mFavoriteDatabase.delete(url, uid);
                        if (success)
                        {
                            mFavoriteBtn.setImageResource(R.drawable.favorite_btn_normal_star);
                            Toast.makeText(BrowserActivity.this, R.string.cancel_collect_success, Toast.LENGTH_SHORT)
                                    .show();
                        }
                        else
                        {
                            Toast.makeText(BrowserActivity.this, R.string.cancel_collect_failed, Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                }
                else
                {
                    showLoginHintDialog();
                }
            }
        });
    }

    private void showLoginHintDialog()
    {
        final TextDialog dlg = new TextDialog(this);
        dlg.showTitle(R.string.hint);
        dlg.setContent(R.string.collect_login_hint);
        dlg.showButton1(getString(R.string.confirm), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Starts the login screen and then closes the hint dialog.
                Intent intent = new Intent(BrowserActivity.this, UserLoginActivity.class);
                intent.putExtra("forward", 1);
                startActivity(intent);

                dlg.dismiss();
            }
        });

        dlg.showButton2(getString(R.string.cancel), new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                dlg.dismiss();
            }
        });
        dlg.show();
    }

    private void initViews()
    {
        mErrorLayout = (RelativeLayout) findViewById(R.id.browser_error_layout);
        mRetryBtn = (Button) findViewById(R.id.browser_retry_btn);
        mErrorLoadingLayout = (LinearLayout) findViewById(R.id.browser_layout_progress_layout);

        // Retry reloads the page and switches the overlay to its loading state. Clearing mIsError
        // lets onPageFinished hide the overlay unless a new error arrives first.
        mRetryBtn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                mWebView.reload();
                showErrorView(true);
                mIsError = false;
            }
        });
    }

    /**
     * isLoading true shows the spinner and hides the retry button, face image and hint. False does
     * the reverse. The overlay itself is only made visible here; onPageFinished is what hides it.
     */
    private void showErrorView(boolean isLoading)
    {
        mErrorLayout.setVisibility(View.VISIBLE);
        if (isLoading)
        {
            mErrorLoadingLayout.setVisibility(View.VISIBLE);
            mRetryBtn.setVisibility(View.GONE);
            findViewById(R.id.browser_temp_face_iv).setVisibility(View.GONE);
            findViewById(R.id.browser_temp_hint_tv).setVisibility(View.GONE);
        }
        else
        {
            mErrorLoadingLayout.setVisibility(View.GONE);
            mRetryBtn.setVisibility(View.VISIBLE);
            findViewById(R.id.browser_temp_face_iv).setVisibility(View.VISIBLE);
            findViewById(R.id.browser_temp_hint_tv).setVisibility(View.VISIBLE);
        }
    }

    private void initWebView()
    {
        mProgressbar = (ProgressBar) findViewById(R.id.browser_progress_small);
        mWebView = (WebView) findViewById(R.id.browser_layout_webview);
        // JavaScript is needed for the javascript: call that hands location results back to the
        // page.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(false);
        mWebView.getSettings().setSaveFormData(false);
        mWebView.setFocusableInTouchMode(true);
        mWebView.requestFocus();
        mWebView.requestFocusFromTouch();
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
        mWebView.setWebViewClient(new MyWebViewClient());
        mWebView.setWebChromeClient(new MyWebChromeClient());
        // 代理webview的download事件
        mWebView.setDownloadListener(new DownloadListener()
        {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                    long contentLength)
            {
                LogUtil.i("tag", "url=" + url);
                LogUtil.i("tag", "userAgent=" + userAgent);
                LogUtil.i("tag", "contentDisposition=" + contentDisposition);
                LogUtil.i("tag", "mimetype=" + mimetype);
                LogUtil.i("tag", "contentLength=" + contentLength);

                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(intent);
            }
        });

        // Returning false leaves every touch to the WebView's own handling.
        mWebView.setOnTouchListener(new OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                return false;
            }
        });
    }

    private class MyWebChromeClient extends WebChromeClient
    {

        @Override
        public void onProgressChanged(WebView view, int newProgress)
        {
            /* 设置进度条的进度值 */
            mProgressbar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            // Storing the title here means a favorite saves the page's own title rather than the
            // one passed in the intent.
            mTitle = title;
            LogUtil.i(TAG, "title:" + title);
        }

        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result)
        {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, JsResult result)
        {
            return super.onJsConfirm(view, url, message, result);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
        {

            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        /**
         * All three openFileChooser signatures go through showChooseDialog, so the same dialog
         * appears whichever one the WebView calls.
         */
        @Override
        public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture)
        {
            showChooseDialog(uploadMsg);
        }

        public void openFileChooser(
                ValueCallback<Uri> uploadMsg, String acceptType)
        {
            showChooseDialog(uploadMsg);
        }
        
        public void openFileChooser(ValueCallback<Uri> uploadMsg)
        {
            showChooseDialog(uploadMsg);
        }

        private void showChooseDialog(ValueCallback<Uri> uploadMsg)
        {
            // The callback is stored before the dialog appears because the answer arrives later,
            // in onActivityResult or the cancel handler.
            mUploadMessage = uploadMsg;
            final OptionDialog dialog = new OptionDialog(BrowserActivity.this, "请选择上传方式", new String[]
            { "手机相册", "相机拍照" });
            dialog.setOptionsItemClickListener(new AdapterView.OnItemClickListener()
            {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                {
                    Intent i = null;
                    // Position 0 opens a system chooser for any openable image. Position 1 opens
                    // CameraActivity. Both report back through onActivityResult with their own
                    // request code.
                    switch (position)
                    {
                        case 0:
                            i = new Intent(Intent.ACTION_GET_CONTENT);
                            i.addCategory(Intent.CATEGORY_OPENABLE);
                            i.setType("image/*");
                            startActivityForResult(Intent.createChooser(i, "完成操作需要使用"), FILECHOOSER_RESULTCODE);
                            break;

                        case 1:
                            i = new Intent(BrowserActivity.this, CameraActivity.class);
                            startActivityForResult(i, CAMERA_RESULTCODE);
                            break;

                        default:
                            break;
                    }

                    dialog.dismiss();
                };
            });
            // Cancelling answers the pending callback with null so the page receives a result, and
            // clears the field.
            dialog.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    if (null != mUploadMessage)
                    {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                }
            });

            dialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);
        // In both branches, a missing intent or a result other than RESULT_OK gives null. For
        // example, backing out of the gallery returns RESULT_CANCELED, so the page receives null.
        // Clearing the field afterward keeps the callback from being answered twice.
        if (requestCode == FILECHOOSER_RESULTCODE)
        {
            if (null != mUploadMessage)
            {
                Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }
        }
        else if (requestCode == CAMERA_RESULTCODE && null != mUploadMessage)
        {
            Uri result = (intent == null || resultCode != RESULT_OK) ? null : intent.getData();
            mUploadMessage.onReceiveValue(result);
            mUploadMessage = null;
        }

    }

    private class MyWebViewClient extends WebViewClient
    {

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            super.onPageStarted(view, url, favicon);
            // Marks the load as started; onDestroy checks this flag.
            mIsLoadingUrl = true;
            mProgressbar.setVisibility(View.VISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            mRefreshBtn.setVisibility(View.GONE);

            // Back/forward enablement mirrors the WebView history at load start and again at load
            // finish.
            if (mWebView.canGoBack())
            {
                mGoBackBtn.setEnabled(true);
            }
            else
            {
                mGoBackBtn.setEnabled(false);
            }

            if (mWebView.canGoForward())
            {
                mGoForwardBtn.setEnabled(true);
            }
            else
            {
                mGoForwardBtn.setEnabled(false);
            }

            // Favorite stays disabled until the page finishes, since the URL and title may still
            // change.
            mFavoriteBtn.setEnabled(false);
            LogUtil.i(TAG, "onPageStarted....");
        }
        
        /**
         * Checks the three prefixes in order and takes everything after the first one found,
         * wherever it sits in the URL. For example, "tel:12345" gives start 0 and returns "12345".
         * Returns null when no prefix occurs.
         */
        private String getTelphoneNumber(String url)
        {
            String phone = null;
            String[] preArray = new String[]
            { "wtai://wp/mc;", "callto:", "tel:" };
            for (String pre : preArray)
            {
                int start = url.indexOf(pre);
                if (start != -1)
                {
                    phone = url.substring(start + pre.length());
                    break;
                }
            }
            
            return phone;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // True tells the WebView not to load the URL itself; only the fallback branch can
            // change it.
            boolean result = true;
            
            LogUtil.i(TAG, "shouldOverrideUrlLoading:" + url);
            
            String phoneNumber = getTelphoneNumber(url);
            if(phoneNumber != null)
            {
                // ACTION_DIAL only fills in the dialer. A failure to start it is logged and the
                // URL still counts as handled.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                try
                {
                    startActivity(intent); // 启动拨打电话
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else if(!doAutoLocation(url))
            {
                // Reached when the URL is neither a phone link nor a location request, so the
                // WebView's default decision applies.
                result = super.shouldOverrideUrlLoading(view, url);
            }
            
            return result;
        }
        
        /**
         * Returns true whenever the location marker is present, even if a lookup is already
         * running and this request is ignored, so the WebView never loads the marker URL. Returns
         * false otherwise.
         */
        private boolean doAutoLocation(String url)
        {
            boolean result = true;
            String preString = "wtai://wp/need-local;";
            int position = url.indexOf(preString);
            
            if(position != -1)
            {
                if(mIsLocating)
                {
                    LogUtil.d(TAG, "location already running.skip");
                }
                else
                {
                    mIsLocating = true;
                    // Any dialog still showing is cancelled before the field points to a new one,
                    // so the old dialog is not left on screen.
                    if(mProgressDialog != null && mProgressDialog.isShowing())
                    {
                        mProgressDialog.cancel();
                    }
                    
                    mProgressDialog = new ProgressDialog(BrowserActivity.this);
                    
                    mProgressDialog.setMessage(getString(R.string.getting_position_wait));
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setCanceledOnTouchOutside(false);
                    mProgressDialog.show();
                    String callBackUrl = url.substring(position + preString.length());
                    mAutoLocation = new AutoLocation(BrowserActivity.this, new AutoLocationListener()
                    {
                        
                        @Override
                        public void onFinish(AMapLocation location, int state)
                        {
                            // Clearing the flag first lets a new lookup start even if the rest of
                            // this callback returns early.
                            mIsLocating = false;
                            if(mProgressDialog != null)
                            {
                                mProgressDialog.cancel();
                            }
                            // Any non-zero state is treated as failure and only shows a toast; the
                            // page gets no call.
                            if(state != 0)
                            {
                                Toast.makeText(getApplicationContext(), R.string.auto_position_fail, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                double longtitude = location.getLongitude();
                                double latitude = location.getLatitude();
                                LogUtil.d(TAG, "location:(" + longtitude  + "," + latitude + ")");
                                // Longitude comes before latitude. For example, 116.3 and 39.9
                                // give "javascript: page.onLoc('116.3','39.9')".
                                String jscall = "javascript: " + callBackUrl + "('" + longtitude + "','" + latitude + "')";
                                // The call runs only when the callback is a plain identifier or a
                                // dotted chain of identifiers. Any other text is dropped without
                                // notice.
                                if (callBackUrl.matches("[A-Za-z_$][A-Za-z0-9_$]*(\\.[A-Za-z_$][A-Za-z0-9_$]*)*"))
                                {
                                    mWebView.loadUrl(jscall);
                                }
                            }
                        }
                    });
                    
                    mAutoLocation.startLocation();
                    
                }
            }
            else
            {
                result = false;
            }
            return result;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // The flag must be set here so the onPageFinished that follows leaves the overlay in
            // its error state.
            mIsError = true;
            showErrorView(false);
            LogUtil.d(TAG, "onReceivedError");
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            LogUtil.i(TAG, "onPageFinished... url:" + view.getUrl());
            mIsLoadingUrl = false;
            // The overlay is hidden only when this load produced no error; otherwise it keeps
            // showing retry.
            if (mErrorLayout.getVisibility() == View.VISIBLE)
            {
                if (!mIsError)
                {
                    mErrorLayout.setVisibility(View.GONE);
                }
            }
            mProgressbar.setVisibility(View.GONE);
            mProgress.setVisibility(View.GONE);
            mRefreshBtn.setVisibility(View.VISIBLE);

            if (mWebView.canGoBack())
            {
                mGoBackBtn.setEnabled(true);
            }
            else
            {
                mGoBackBtn.setEnabled(false);
            }

            if (mWebView.canGoForward())
            {
                mGoForwardBtn.setEnabled(true);
            }
            else
            {
                mGoForwardBtn.setEnabled(false);
            }

            // The star is chosen from the database using the finished URL and the current uid.
            mFavoriteBtn.setEnabled(true);
            if (mFavoriteDatabase.isFavorite(url, UserInfo.getUid(BrowserActivity.this)))
            {
                mFavoriteBtn.setImageResource(R.drawable.favorite_btn_check_star);
            }
            else
            {
                mFavoriteBtn.setImageResource(R.drawable.favorite_btn_normal_star);
            }
        }
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // onStart runs on every return to the foreground. getUrl is null only before the first
        // load, so the intent URL loads once and later returns keep the history.
        if (mWebView.getUrl() == null)
        {
            mWebView.loadUrl(mRequestUrl);
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Any load in progress is stopped before the WebView is destroyed.
        if (mIsLoadingUrl)
        {
            mWebView.stopLoading();
        }
        mWebView.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // A running location lookup takes priority: any key stops the lookup, closes its dialog
        // and is consumed. For example, pressing back during a lookup stays on the page.
        boolean result = true;
        if (mIsLocating && mAutoLocation != null)
        {
            mAutoLocation.stop();
            mProgressDialog.cancel();
            mIsLocating = false;
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack())
        {
            // Back walks the web history while there is any, then closes the activity.
            mWebView.goBack();
        }
        else if (keyCode == KeyEvent.KEYCODE_BACK && !mWebView.canGoBack())
        {
            finish();
        }
        else
        {
            // Other keys return false without calling the superclass.
            result = false;
        }
        return result;
    }

    /**
     * Puts the url and title in the bundle under the keys that initData reads.
     */
    public static void startBrowserActivity(Activity activity, String url, String title)
    {
        Intent i = new Intent(activity, BrowserActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString(KEY_URL, url);
        bundle.putString(KEY_TITLE, title);
        i.putExtras(bundle);
        activity.startActivity(i);
    }

    @Override
    public void onClick(View v)
    {
        v.getId();
    }
}
