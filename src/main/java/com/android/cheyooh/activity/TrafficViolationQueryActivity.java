/*
 * Shows the traffic violations for one car passed in the launching intent, fetching them through a
 * network engine run on a background thread and listing them newest first in a pull-to-refresh
 * list. getData must run before the views are built because the title and city views read the car.
 * Each result is routed by its type: a violation list fills the list, an "accepted" result shows a
 * message, a parameter error opens a dialog that fixes the car and queries again, and a captcha
 * result opens a dialog whose code drives a follow-up query. Title bar items open the car editor,
 * the city chooser or a site URL from the last result, and onActivityResult re-queries with the
 * changed car. The entry source in mFrom chooses which analytics event ids are sent.
 */
package com.android.cheyooh.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.Models.ActivityModel;
import com.android.cheyooh.Models.CityRule;
import com.android.cheyooh.Models.TrafficViolation;
import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.adapter.TrafficViolationDetailAdapter;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.TrafficViolationQueryNetEngine;
import com.android.cheyooh.network.resultdata.ActivityResultData;
import com.android.cheyooh.network.resultdata.BaseResultData;
import com.android.cheyooh.network.resultdata.CaptchaResultData;
import com.android.cheyooh.network.resultdata.ParamErrorResultData;
import com.android.cheyooh.network.resultdata.TrafficViolationAcceptResultData;
import com.android.cheyooh.network.resultdata.TrafficViolationQueryResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.network.task.NotifyTask;
import com.android.cheyooh.util.AsyncImageLoader;
import com.android.cheyooh.util.RemindUtil;
import com.android.cheyooh.view.PullToRefreshListView;
import com.android.cheyooh.view.TitleBarLayout;
import com.android.cheyooh.view.dialog.CaptchaDialog;
import com.android.cheyooh.view.dialog.ParamErrorDialog;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * 点击车辆后，查询违章，如果无车辆信息，跳转到编辑车辆信息
 * 
 */
public class TrafficViolationQueryActivity extends Activity implements NetTask.NetTaskListener,
        PullToRefreshListView.RefreshingListener, TitleBarLayout.TitleBarListener, AdapterView.OnItemClickListener,
        AsyncImageLoader.ImageDownloadStste, View.OnClickListener {
    /**
     * Intent extra key for the serializable UserCarInfo; the static query helpers write it and
     * getData reads it back.
     */
    public static final String EXTRA_KEY_USER_CAR = "user_car";
    /**
     * Intent extra key for the entry-source code; getData uses FROM_HOME when the extra is absent.
     */
    public static final String FROM = "from";
    
    /**
     * Entry from the home screen; the analytics event choosers also fall back to this branch for
     * any value they do not match.
     */
    public static final int FROM_HOME = 0;
    
    /**
     * Entry after adding a car; getData turns on channel statistics for it, and car sync too when
     * the user is logged in.
     */
    public static final int FROM_ADD = 1;
    
    public static final int FROM_EDIT = 2;
    
    public static final int FROM_CITY_SWITCH = 3;
    
    /**
     * NetTask tag that doQuery gives every query task, so the callbacks can tell query results
     * apart from other tags.
     */
    private static final int TAG_TRAFFIC_QUERY = 0;
    
    /**
     * Tag for insurance-estimate tasks; success does nothing for it, and an error shows a
     * load-failure toast.
     */
    private static final int TAG_INSURANCE_ESTIMATE = 1;
    
    /**
     * Sync flag handed to the query engine; it becomes NEED_SYN_CAR only while the user is logged
     * in.
     */
    private static final int UN_NEED_SYN_CAR = 0;
    
    private static final int NEED_SYN_CAR = 1;
    
    /**
     * Channel statistics flag handed to the query engine; only an entry from FROM_ADD sets it, and
     * nothing resets it later.
     */
    private static final int UN_NEED_CHANNEL_STATISTICS = 0;
    
    private static final int NEED_CHANNEL_STATISTICS = 1;
    
    // 拿到违章数据
    private List<TrafficViolation> mData;
    
    /**
     * The latest query task; each doQuery replaces it, and onDestroy cancels it and detaches the
     * listener so no callback reaches a destroyed activity.
     */
    private NetTask mNetTask;
    
    private TrafficViolationDetailAdapter mAdapter;
    
    private PullToRefreshListView mListView;
    
    private TitleBarLayout mTitleLayout;
    
    /**
     * Status layout that acts as the list's empty view; showWaitView and showErrorView reuse it
     * for the progress state and for messages with an optional retry button.
     */
    private View mWaitView;
    
    private TextView mCityTv;
    
    // 携带的车辆信息
    private UserCarInfo mCurrentCar;
    
    /**
     * Entry source that picks analytics events; onActivityResult overwrites it with the "from"
     * value returned by the editor or the city chooser.
     */
    private int mFrom = FROM_HOME;
    
    private int mNeedSynCar = UN_NEED_SYN_CAR;
    
    private int mNeedChannelStatistics = UN_NEED_CHANNEL_STATISTICS;
    
    /**
     * City name returned by the city chooser; a non-empty value becomes the car's query city.
     */
    private String newCity;
    
    /**
     * Site URL from the last successful violation list; when it is non-empty initNavigation adds a
     * third title item, and any task error clears it.
     */
    private String tmbSite;
    
    /**
     * Request id from the last violation list, forwarded to the agency screen; it stays an empty
     * string until a list arrives.
     */
    private String mRequestId = "";
    
    /**
     * Promotional activity data taken from the application object; it may be null when no activity
     * data was loaded.
     */
    private ActivityModel wzActivityModel;
    
    private LinearLayout wzActivityLayout;
    
    private ImageView wzActivityImageView;
    
    /**
     * Flag checked by the parameter-error confirm button before it validates the input.
     */
    private boolean mbDoubleClick;
    
    /**
     * Order matters here: the no-title feature has to be requested before setContentView, getData
     * has to fill mCurrentCar before initViews reads it, and the image view must exist before
     * getActivityModel loads the banner into it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 隐藏标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        View rootView = View.inflate(this, R.layout.traffic_violation_query_layout, null);
        setContentView(rootView);
        
        getData();
        
        // initTitle and initYearCityView dereference mCurrentCar, so they rely on getData having
        // set it.
        initViews();
        
        getActivityModel();
        
        super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Umeng session tracking, paired with onPause.
        MobclickAgent.onResume(this);
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
    
    @Override
    protected void onDestroy() {
        // Cancels the running query and drops the listener before the activity goes away.
        if (mNetTask != null) {
            mNetTask.cancel();
            mNetTask.setListener(null);
            mNetTask = null;
        }
        super.onDestroy();
    }
    
    /**
     * The title bar is set up before the navigation items, which are attached to it, and the wait
     * view before the list, which uses it as its empty view.
     */
    private void initViews() {
        initTitle();
        initNavigation();
        initYearCityView();
        initWaitView();
        initListView();
        initActivityView();
    }
    
    private void initYearCityView() {
        mCityTv = (TextView) findViewById(R.id.traffic_city_tv);
        // The car's vao value is shown as the city the query runs against.
        mCityTv.setText(mCurrentCar.getVao());
        
        // Clicks on the agency button go to onClick; the button is shown or hidden after each
        // query.
        findViewById(R.id.traffic_agency).setOnClickListener(this);
        
    }
    
    private void initListView() {
        mListView = (PullToRefreshListView) findViewById(R.id.pull_to_refresh_listview);
        mListView.setOnItemClickListener(this);
        mListView.setRefreshListener(this);
        // 底部不刷新
        mListView.needToRefreshOnFooter(false);
        // 顶部不使用默认顶部刷新
        mListView.needToRefreshOnHeader(false);
        // 去掉分割线
        mListView.setDivider(null);
        
        // With a car present, the wait view becomes the empty view and a header refresh starts;
        // this activity is the registered refresh listener, and its onHeaderRefreshing runs query.
        if (mCurrentCar != null) {
            mListView.setEmptyView(mWaitView);
            mListView.startHeaderRefresh();
        }
    }
    
    private void initTitle() {
        mTitleLayout = (TitleBarLayout) findViewById(R.id.title_layout);
        mTitleLayout.showBackIndicator(true);
        mTitleLayout.showNavigation(true);
        mTitleLayout.setTitleBarListener(this);
        // The title shows the car's getLpn value; onActivityResult updates it after the car is
        // edited.
        mTitleLayout.setTitleText(mCurrentCar.getLpn());
        
    }
    
    /**
     * The list is rebuilt after every query success and error, so the third item appears only
     * while tmbSite is non-empty; item positions 0, 1 and 2 match the cases in onNaviItemClick.
     */
    private void initNavigation() {
        ArrayList<TitleBarLayout.NaviItem> items = new ArrayList<TitleBarLayout.NaviItem>();
        items.add(new TitleBarLayout.NaviItem(R.drawable.edit_car_info_icon, getString(R.string.modify_car_info)));
        items.add(new TitleBarLayout.NaviItem(R.drawable.switch_area_icon, getString(R.string.switch_area)));
        if (!TextUtils.isEmpty(tmbSite)) {
            items.add(new TitleBarLayout.NaviItem(R.drawable.goto_tmd_icon, getString(R.string.goto_tmb_site)));
        }
        mTitleLayout.setNavigationList(items);
        mTitleLayout.setTitleBarListener(this);
    }
    
    /**
     * The banner container opens the activity page on click, and imageDownloadState makes it
     * visible once its picture has loaded.
     */
    private void initActivityView() {
        wzActivityLayout = (LinearLayout) findViewById(R.id.traffic_violation_query_layout_total);
        wzActivityImageView = (ImageView) findViewById(R.id.iv_activity_pic);
        
        wzActivityLayout.setOnClickListener(this);
    }
    
    /**
     * Reads the car and the entry source; with no intent the activity finishes. FROM_ADD always
     * enables channel statistics and enables car sync only for a logged-in user.
     */
    private void getData() {
        Intent it = getIntent();
        if (it != null) {
            mCurrentCar = (UserCarInfo) it.getSerializableExtra(EXTRA_KEY_USER_CAR);
            mFrom = it.getIntExtra(FROM, FROM_HOME);
            if (mFrom == FROM_ADD) {
                if (UserInfo.isLogin(this)) {
                    mNeedSynCar = NEED_SYN_CAR;
                }
                mNeedChannelStatistics = NEED_CHANNEL_STATISTICS;
            }
        } else {
            finish();
        }
    }
    
    /**
     * The banner image is requested only when the application holds activity data whose model has
     * a picture URL; this activity is passed as the download callback.
     */
    private void getActivityModel() {
        ActivityResultData data = ((CheyoohApp) getApplication()).getActivityModels();
        if (data != null) {
            wzActivityModel = data.getWzActivityModel();
            if (wzActivityModel != null && wzActivityModel.getActivityPic() != null) {
                AsyncImageLoader.getInstance(this).displayImage(wzActivityModel.getActivityPic(),
                        wzActivityImageView, R.drawable.transparent, true, this);
            }
        }
    }
    
    /**
     * A normal query built from the current car and the sync and statistics flags.
     */
    private void query() {
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(mCurrentCar,
                mNeedSynCar, mNeedChannelStatistics);
        doQuery(engine);
    }
    
    /**
     * Follow-up query after a captcha challenge, built from the server's response URL and the code
     * the user typed instead of from the car.
     */
    private void queryByCaptcha(String reqUrl, String captcha) {
        TrafficViolationQueryNetEngine engine = new TrafficViolationQueryNetEngine(reqUrl, captcha);
        doQuery(engine);
    }
    
    /**
     * Each query gets its own plain thread; mNetTask is overwritten, so onDestroy only cancels the
     * most recent task.
     */
    private void doQuery(BaseNetEngine engine) {
        mNetTask = new NetTask(this, engine, TAG_TRAFFIC_QUERY);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        // 打开活动界面
            case R.id.traffic_violation_query_layout_total:
                // The activity page opens only when the model has a URL; the picture URL goes
                // along as well.
                if (wzActivityModel.getActicityUrl() != null) {
                    Intent intent = new Intent(this, ActivitiesActivity.class);
                    intent.putExtra("url", wzActivityModel.getActicityUrl());
                    intent.putExtra("imageUrl",
                            wzActivityModel.getActivityPic());
                    startActivity(intent);
                }
                break;
            // 代办网点
            case R.id.traffic_agency:
                Intent agencyIntent = new Intent(this, WzAgencyMainActivity.class);
                // Passes the request id of the last violation list, or an empty string if no list
                // has arrived yet.
                agencyIntent.putExtra(WzAgencyMainActivity.REQUEST_ID, mRequestId);
                startActivity(agencyIntent);
                break;
            default:
                break;
        }
        
    }
    
    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // Results that arrive while the activity is finishing are dropped, so no views are
        // touched.
        if (isFinishing())
            return;
        
        if (tag == TAG_TRAFFIC_QUERY) {
            // 记录查询成功
            RemindUtil.setQueryWZSuccess(this);
            
            BaseResultData resultData = engine.getResultData();
            // A non-zero error code shows the server's tip if there is one, otherwise a toast plus
            // a no-info message; the list is left as it was.
            if (resultData.getErrorCode() != 0) {
                String tip = resultData.getErrorTip();
                if (!TextUtils.isEmpty(tip)) {
                    showErrorView(tip, false);
                } else {
                    Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
                    showErrorView(R.string.no_weizhang_info, false);
                }
            } else {
                // Handles the result according to its concrete type before the car list and the
                // agency button are updated.
                dispatchResultData(resultData);
                
                // 更新车辆列表
                List<UserCarInfo> list = resultData.getCars();
                // A non-empty car list from the server replaces every locally stored server-type
                // car; a null or empty list leaves the database untouched.
                if (list != null && list.size() > 0) {
                    UserCarInfo.deleteCarByType(this, UserCarInfo.TYPE_SERVER);
                    UserCarInfo.insertCarList(this, list);
                }
                
                // mData is only replaced by violation-list results, so for other result types this
                // check sees the list from an earlier query.
                if (resultData.isCanAgency() && mData != null && mData.size() > 0) {
                    setAgencyBtnState(View.VISIBLE);
                } else {
                    setAgencyBtnState(View.GONE);
                }
            }
            // Rebuilds the title items so the site entry follows the tmbSite value just stored.
            initNavigation();
            // Ends the header refresh animation on both the error and the success branch.
            mListView.headerRefreshingCompleted();
        } else if (tag == TAG_INSURANCE_ESTIMATE) {
            
        } else {
            // Any tag other than the two known ones gets a not-found toast.
            Toast.makeText(this, R.string.no_wz_or_tcb_not_found, Toast.LENGTH_SHORT).show();
        }
    }
    
    /**
     * Maps the entry source to a Umeng event id for a parameter-error response; FROM_CITY_SWITCH,
     * for example, sends "1_7_2_4_1", and unknown values use the home event.
     */
    private void queryParaError() {
        String event = null;
        if (mFrom == FROM_ADD) { // 从添加车辆功能进入
            event = "1_4_5_2_1";
        } else if (mFrom == FROM_EDIT) { // 从编辑车辆功能进入
            event = "1_7_1_6_2_1";
        } else if (mFrom == FROM_CITY_SWITCH) {
            event = "1_7_2_4_1";
        } else {// 从首页进入
            event = "1_5_2_1";
        }
        MobclickAgent.onEvent(this, event);
    }
    
    /**
     * Sends the cancel event for the current entry source; it runs when the captcha dialog is
     * cancelled and when a task reports cancellation.
     */
    private void queryCancel() {
        String event = null;
        if (mFrom == FROM_ADD) { // 从添加车辆功能进入
            event = "1_4_5_3";
        } else if (mFrom == FROM_EDIT) { // 从编辑车辆功能进入
            event = "1_7_1_6_3";
        } else if (mFrom == FROM_CITY_SWITCH) {
            event = "1_7_2_5";
        } else {// 从首页进入
            event = "1_5_3";
        }
        MobclickAgent.onEvent(this, event);
    }
    
    /**
     * Only FROM_EDIT and the home fallback have an event id; for FROM_ADD and FROM_CITY_SWITCH the
     * id stays null, so nothing is sent.
     */
    public void queryFail() {
        String event = null;
        if (mFrom == FROM_ADD) { // 从添加车辆功能进入
            
        } else if (mFrom == FROM_EDIT) { // 从编辑车辆功能进入
            event = "1_7_1_6_1";
        } else if (mFrom == FROM_CITY_SWITCH) {
            
        } else {// 从首页进入
            event = "1_5_1";
        }
        if (event != null) {
            MobclickAgent.onEvent(this, event);
        }
    }
    
    /**
     * Uses the same mapping as queryFail and runs after every violation-list result, including an
     * empty one.
     */
    private void querySuccess() {
        String event = null;
        if (mFrom == FROM_ADD) { // 从添加车辆功能进入
            
        } else if (mFrom == FROM_EDIT) { // 从编辑车辆功能进入
            event = "1_7_1_6_1";
        } else if (mFrom == FROM_CITY_SWITCH) {
            
        } else {// 从首页进入
            event = "1_5_1";
        }
        if (event != null) {
            MobclickAgent.onEvent(this, event);
        }
    }
    
    /**
     * Result types that match none of the four branches are ignored; for a parameter error the
     * analytics event is sent before the dialog opens.
     */
    private void dispatchResultData(BaseResultData resultData) {
        if (resultData instanceof TrafficViolationQueryResultData) {
            handleTrafficViolationQueryResultData((TrafficViolationQueryResultData) resultData);
        } else if (resultData instanceof TrafficViolationAcceptResultData) {
            handleTrafficViolationAcceptResultData((TrafficViolationAcceptResultData) resultData);
        } else if (resultData instanceof ParamErrorResultData) {
            queryParaError();
            handleParamErrorResultData((ParamErrorResultData) resultData);
        } else if (resultData instanceof CaptchaResultData) {
            handleCaptchaResultData((CaptchaResultData) resultData);
        }
    }
    
    /**
     * Copies the list and puts a header item (view type 1, with that violation's time and the
     * car's vao) before the first violation of each year. Years 2015, 2015, 2014 give [H2015, a,
     * b, H2014, c]. The input order is kept, so an unsorted list can split a year's rows.
     */
    private List<TrafficViolation> addYearItem(List<TrafficViolation> data) {
        List<TrafficViolation> newData = new ArrayList<TrafficViolation>();
        HashSet<String> years = new HashSet<String>();
        for (TrafficViolation tv : data) {
            if (!years.contains(tv.getYear())) {
                years.add(tv.getYear());
                // 首先增加一个year Item
                TrafficViolation yearTv = new TrafficViolation();
                yearTv.setTime(tv.getTime());
                yearTv.setVao(mCurrentCar.getVao());
                yearTv.setViewType(1);
                newData.add(yearTv);
                newData.add(tv);
            } else {
                newData.add(tv);
            }
        }
        return newData;
    }
    
    /**
     * An empty or null list shows the no-violation message, but the adapter is still rebuilt from
     * mData below, so old rows are replaced.
     */
    private void handleTrafficViolationQueryResultData(TrafficViolationQueryResultData resultData) {
        mData = resultData.getTrafficViolationList();
        if (mData == null || mData.size() == 0) {
            showErrorView(R.string.no_weizhang_tip, false);
        } else {
            // Logged-out users have no server-side totals, so they are summed here and saved on
            // the car. For penalties 200 and 100 and points 3 and 0, the count becomes "2", the
            // fine "300" and the points "3".
            if (!UserInfo.isLogin(this)) {
                int fine = 0;
                int points = 0;
                for (TrafficViolation item : mData) {
                    fine += item.getPenalty();
                    points += item.getPoints();
                }
                mCurrentCar.setIllegalCount(mData.size() + "");
                mCurrentCar.setPoints(points + "");
                mCurrentCar.setFine(fine + "");
                mCurrentCar.setLocal("0");
                mCurrentCar.updateCarInfo(this);
            }
            
            // 上报违章消息的msgId
            String[] msgIds = new String[mData.size()];
            // Collects every violation's msgId, in list order, to report them in a single notify
            // call.
            for (int i = 0; i < mData.size(); i++) {
                msgIds[i] = mData.get(i).getMsgId();
            }
            NotifyTask.doNotify(this, msgIds);
            
            // 排序
            Collections.sort(mData, new ViolationComparator());
            
        }
        querySuccess();
        
        // A new adapter is built for each result instead of updating the old one.
        mAdapter = new TrafficViolationDetailAdapter(this, mData);
        mListView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        
        // The list is shown only when there are rows; otherwise it is hidden so the status layout
        // shows.
        if (mData != null && mData.size() > 0) {
            if (mListView.getVisibility() == View.GONE) {
                mListView.setVisibility(View.VISIBLE);
            }
        } else {
            mListView.setVisibility(View.GONE);
        }
        // Stored for the next initNavigation and for the agency button; a result without a site
        // leaves tmbSite empty, which hides the third title item.
        tmbSite = resultData.gettmbSite();
        
        mRequestId = resultData.getRequestId();
    }
    
    private void setAgencyBtnState(int state) {
        findViewById(R.id.traffic_agency).setVisibility(state);
        
    }
    
    /**
     * The server accepted the query but sent no list: its tip is shown as a toast, the
     * no-violation message is shown, and the agency button is hidden.
     */
    private void handleTrafficViolationAcceptResultData(TrafficViolationAcceptResultData resultData) {
        String tip = resultData.getErrorTip();
        if (!TextUtils.isEmpty(tip)) {
            Toast.makeText(this, tip, Toast.LENGTH_LONG).show();
        }
        showErrorView(R.string.no_weizhang_tip, false);
        
        setAgencyBtnState(View.GONE);
    }
    
    /**
     * The confirm button validates the dialog fields against the city rule, saves the car and
     * restarts the header refresh so the query runs again with the corrected data; cancel leaves a
     * retryable message.
     */
    private void handleParamErrorResultData(ParamErrorResultData resultData) {
        final ParamErrorDialog dialog = new ParamErrorDialog(this, resultData);
        dialog.setConfirmButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is set before checkParamAndSave runs, so a second click during that
                // call skips the validation.
                if (mbDoubleClick == false) {
                    mbDoubleClick = true;
                    if (checkParamAndSave(dialog)) {
                        dialog.dismiss();
                        mListView.startHeaderRefresh();
                    }
                }
                mbDoubleClick = false;
            }
        });
        dialog.setCancelButtonListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
                showErrorView(R.string.query_canceled, true);
            }
        });
        dialog.show();
    }
    
    /**
     * Confirm requires a non-empty code and then queries again with the response URL; cancel sends
     * the cancel event and leaves a retryable message.
     */
    private void handleCaptchaResultData(final CaptchaResultData resultData) {
        final CaptchaDialog dlg = new CaptchaDialog(this);
        dlg.setCaptchaImage(resultData.getCaptchaImageUrl());
        dlg.setTitle(getString(R.string.input_captcha));
        dlg.showLeftButton(getString(R.string.confirm), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codes = dlg.getInputWords();
                if (codes == null || codes.length() == 0) {
                    Toast.makeText(TrafficViolationQueryActivity.this, R.string.input_captcha,
                            Toast.LENGTH_LONG).show();
                } else {
                    queryByCaptcha(resultData.getResponseUrl(), codes);
                    dlg.cancel();
                }
            }
        }).showRightButton(getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                queryCancel();
                dlg.cancel();
                showErrorView(R.string.query_canceled, true);
            }
        }).show();
    }
    
    /**
     * Each of the four fields is checked only when the city rule has a rule for it. The first
     * failing field shows its hint and returns false before the car is changed, so a rejected
     * dialog saves nothing.
     */
    private Boolean checkParamAndSave(ParamErrorDialog dialog) {
        CityRule cityRule = dialog.getParamErrorResultData().getRule();
        String text = "";
        String vin = "";
        if (cityRule.hasVinRule()) {
            text = dialog.getVinText();
            if (cityRule.validateVin(text)) {
                vin = text;
            } else {
                Toast.makeText(this, cityRule.getVinErrorHint(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        
        String vfn = "";
        if (cityRule.hasVfnRule()) {
            text = dialog.getVfnText();
            if (cityRule.validateVfn(text)) {
                vfn = text;
            } else {
                Toast.makeText(this, cityRule.getVfnErrorHint(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        
        String rn = "";
        if (cityRule.hasRnRule()) {
            text = dialog.getRnText();
            if (cityRule.validateRn(text)) {
                rn = text;
            } else {
                Toast.makeText(this, cityRule.getRnErrorHint(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        
        String owner = "";
        if (cityRule.hasOwnerRule()) {
            text = dialog.getOwnerText();
            if (cityRule.validateOwner(text)) {
                owner = text;
            } else {
                Toast.makeText(this, cityRule.getOwnerErrorHint(), Toast.LENGTH_LONG).show();
                return false;
            }
        }
        
        // An empty value leaves the car's field unchanged, whether the rule is absent or an empty
        // input passed validation.
        if (!vin.equals("")) {
            mCurrentCar.setVin(vin);
        }
        if (!vfn.equals("")) {
            mCurrentCar.setVfn(vfn);
        }
        if (!rn.equals("")) {
            mCurrentCar.setRn(rn);
        }
        if (!owner.equals("")) {
            mCurrentCar.setOwner(owner);
        }
        
        // 在数据库中更新车辆信息
        mCurrentCar.saveToDb(this);
        return true;
    }
    
    /**
     * tmbSite is cleared and the title items rebuilt before the tag is checked, so an error on any
     * tag removes the site item.
     */
    @Override
    public void onTaskRunError(int tag) {
        tmbSite = null;
        initNavigation();
        
        if (tag == TAG_TRAFFIC_QUERY) {
            mListView.headerRefreshingCompleted();
            // A visible wait view means no results are on screen, so a retryable error replaces
            // it; otherwise a toast appears and the current list stays.
            if (mWaitView.getVisibility() == View.VISIBLE) {
                showErrorView(R.string.loading_failed_retry, true);
            } else {
                Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
            }
        } else if (tag == TAG_INSURANCE_ESTIMATE) {
            Toast.makeText(this, R.string.net_err_load_failed, Toast.LENGTH_LONG).show();
        }
    }
    
    /**
     * Cancellation only sends the analytics event; the views are not changed.
     */
    @Override
    public void onTaskRunCanceled(int tag) {
        queryCancel();
    }
    
    private void initWaitView() {
        mWaitView = findViewById(R.id.wait_view_layout);
        TextView text = (TextView) findViewById(R.id.wait_view_layout_textview);
        text.setText(R.string.wait_for_querying);
    }
    
    /**
     * Resolves the string resource and shows it through the string overload.
     */
    private void showErrorView(int resId, boolean clickable) {
        showErrorView(this.getString(resId), clickable);
    }
    
    /**
     * Replaces the progress spinner in the status layout with the message. When clickable, the
     * retry button re-runs query and switches back to the wait state; otherwise the button is
     * hidden and its listener removed. The list's visibility is not changed here.
     */
    private void showErrorView(String error, boolean clickable) {
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView text = (TextView) findViewById(R.id.wait_view_layout_textview);
        progressBar.setVisibility(View.GONE);
        text.setText(error);
        if (clickable) {
            mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.VISIBLE);
            mWaitView.findViewById(R.id.wait_view_layout_button).setBackgroundResource(
                    R.drawable.wait_view_retry);
            mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(
                    new View.OnClickListener() {
                        public void onClick(View v) {
                            query();
                            showWaitView();
                        }
                    });
        } else {
            mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.GONE);
            mWaitView.findViewById(R.id.wait_view_layout_button).setOnClickListener(null);
        }
    }
    
    /**
     * Hides the list and puts the status layout back into the querying state with the spinner on
     * and the retry button hidden.
     */
    private void showWaitView() {
        mListView.setVisibility(View.GONE);
        mWaitView.setVisibility(View.VISIBLE);
        mWaitView.setOnClickListener(null);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.wait_view_layout_progress_bar);
        TextView text = (TextView) findViewById(R.id.wait_view_layout_textview);
        progressBar.setVisibility(View.VISIBLE);
        text.setText(R.string.wait_for_querying);
        mWaitView.findViewById(R.id.wait_view_layout_button).setVisibility(View.GONE);
    }
    
    /**
     * Every header refresh runs a full query with the current car and flags.
     */
    @Override
    public void onHeaderRefreshing() {
        query();
    }
    
    @Override
    public void onFooterRefreshing() {
        
    }
    
    /**
     * Sorts newest first. lhs 2000 and rhs 1000 give -1, which puts lhs first. Comparing the longs
     * explicitly avoids casting their difference to int.
     */
    private class ViolationComparator implements Comparator<TrafficViolation> {
        public int compare(TrafficViolation lhs, TrafficViolation rhs) {
            return lhs.getTimeInMillis() < rhs.getTimeInMillis() ? 1 : (lhs.getTimeInMillis() == rhs
                    .getTimeInMillis() ? 0 : -1);
        }
    }
    
    /**
     * Launch helper: a null car opens EditCarActivity with no extras; otherwise this screen opens
     * with the car and the entry source.
     */
    public static void query(Context context, UserCarInfo car, int from) {
        Intent it = new Intent();
        if (car == null) {
            it.setClass(context, EditCarActivity.class);
        } else {
            it.setClass(context, TrafficViolationQueryActivity.class);
            it.putExtra(EXTRA_KEY_USER_CAR, car);
            it.putExtra(FROM, from);
        }
        context.startActivity(it);
    }
    
    /**
     * Starts the screen from a fragment without the FROM extra, so getData falls back to
     * FROM_HOME.
     */
    public static void query(Context context, Fragment f, UserCarInfo car) {
        Intent it = new Intent();
        if (car == null) {
            it.setClass(context, EditCarActivity.class);
        } else {
            it.setClass(context, TrafficViolationQueryActivity.class);
            it.putExtra(EXTRA_KEY_USER_CAR, car);
        }
        f.startActivity(it);
    }
    
    /**
     * Starts the screen from a fragment and passes both the car and the entry source.
     */
    public static void query(Context context, Fragment f, UserCarInfo car, int from) {
        Intent it = new Intent();
        if (car == null) {
            it.setClass(context, EditCarActivity.class);
        } else {
            it.setClass(context, TrafficViolationQueryActivity.class);
            it.putExtra(FROM, from);
            it.putExtra(EXTRA_KEY_USER_CAR, car);
        }
        f.startActivity(it);
    }
    
    /**
     * Only RESULT_OK results are handled; cancelled results leave the car and the list untouched.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1000 matches the one used by onNaviItemClick() for the city chooser.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1000:
                    // 更改完毕必须查询一次
                    mNeedSynCar = UserInfo.isLogin(this) ? NEED_SYN_CAR : UN_NEED_SYN_CAR;
                    
                    // City chooser result: the car id is copied from the returned car, and a
                    // non-empty city becomes the car's vao, updates the label and starts a new
                    // query; logged-out users also get the car saved locally.
                    Bundle bundle = data.getExtras();
                    CityRule cr = (CityRule) bundle.getSerializable("city");
                    mFrom = bundle.getInt("from");
                    newCity = cr.getName();
                    UserCarInfo car = (UserCarInfo) bundle.getSerializable("car");
                    if (car != null) {
                        mCurrentCar.setCarId(car.getCarId());
                    }
                    
                    if (!TextUtils.isEmpty(newCity)) {
                        mCurrentCar.setVao(newCity);
                        mCityTv.setText(newCity);
                        showWaitView();
                        query();
                        if (!UserInfo.isLogin(this)) {
                            mCurrentCar.saveToDb(this);
                        }
                    }
                    break;
                // The editor returns a whole car, which replaces mCurrentCar; the title is updated
                // and a new query starts. Without a car, only the flags change.
                case EditCarActivity.REQUEST_EDIT_CAR_CODE:
                    // 更改完毕必须查询一次
                    mNeedSynCar = UserInfo.isLogin(this) ? NEED_SYN_CAR : UN_NEED_SYN_CAR;
                    Bundle bundle1 = data.getExtras();
                    UserCarInfo userCarInfo = (UserCarInfo) bundle1
                            .getSerializable("user_car");
                    mFrom = bundle1.getInt("from");
                    if (userCarInfo != null) {
                        mCurrentCar = userCarInfo;
                        mTitleLayout.setTitleText(mCurrentCar.getLpn());
                        showWaitView();
                        query();
                    }
                    break;
            }
        }
    }
    
    @Override
    public void onBackClick() {
        finish();
        
    }
    
    /**
     * Position 0 opens the car editor, position 1 the city chooser with the current city, and
     * position 2 the site URL from the last result; each one sends its own analytics event first.
     */
    @Override
    public void onNaviItemClick(int position) {
        switch (position) {
            case 0:
                MobclickAgent.onEvent(this, "1_7_1");
                Intent intent = new Intent(this, EditCarActivity.class);
                intent.putExtra("car", mCurrentCar);
                startActivityForResult(intent, EditCarActivity.REQUEST_EDIT_CAR_CODE);
                break;
            
            case 1:
                MobclickAgent.onEvent(this, "1_7_2");
                intent = new Intent(this, VAOCityChooseActivity.class);
                intent.putExtra("car", mCurrentCar);
                if (mCurrentCar != null) {
                    intent.putExtra("city", mCurrentCar.getVao());
                }
                startActivityForResult(intent, 1000);
                break;
            case 2:
                MobclickAgent.onEvent(this, "1_7_3");
                // Any exception from parsing the URL or starting the viewer is caught and printed,
                // so a bad URL does not crash the screen.
                try {
                    Uri uri = Uri.parse(tmbSite);
                    Intent it = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(it);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            
            default:
                break;
        }
    }
    
    /**
     * Turns the list position into an mData index by subtracting the header count minus one; with
     * two headers, position 3 maps to index 2.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        TrafficViolation model = mData.get(position - (mListView.getHeaderViewsCount() - 1));
        if (model != null) {
            Intent i = new Intent(this, ViolateDetailMapActivity.class);
            i.putExtra("city", mCurrentCar.getVao());
            i.putExtra("violation_model", model);
            startActivity(i);
        }
    }
    
    /**
     * The banner becomes visible only after its picture has finished loading.
     */
    @Override
    public void imageDownloadState(String url) {
        wzActivityLayout.setVisibility(View.VISIBLE);
    }
    
}
