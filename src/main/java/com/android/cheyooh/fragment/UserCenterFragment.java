/*
 * Shows the user center tab inside HomePageActivity, switching between a login/register panel and
 * a logged-in profile panel depending on UserInfo.isLogin. Each onResume fills the profile from
 * locally saved UserInfo, then, if logged in, starts a background NetTask whose success callback
 * saves the fresh details and redraws the profile. Clicks log an analytics event and open the
 * matching activity, and logout goes through a confirmation dialog that resets the panels. Two red
 * dots are kept in step by updataRedPoints: the thread dot from the unread reply count, the order
 * dot from an application-wide flag, and the count is also pushed to the host activity. mActivity
 * is set in onAttach, so the other methods rely on the fragment being attached first.
 */
package com.android.cheyooh.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.cheyooh.CheyoohApp;
import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.activity.AgencyOrderManagerActivity;
import com.android.cheyooh.activity.ChangePasswordActivity;
import com.android.cheyooh.activity.HomePageActivity;
import com.android.cheyooh.activity.MoreActivity;
import com.android.cheyooh.activity.MyThreadsActivity;
import com.android.cheyooh.activity.ToPerfectInfoActivity;
import com.android.cheyooh.activity.UserCollectActivity;
import com.android.cheyooh.activity.UserLoginActivity;
import com.android.cheyooh.activity.UserRegisterActivity;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.engine.UserDetailInfoNetEngine;
import com.android.cheyooh.network.resultdata.UserDetailInfoResultData;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.util.LogUtil;
import com.android.cheyooh.view.dialog.TextDialog;
import com.umeng.analytics.MobclickAgent;

public class UserCenterFragment extends Fragment implements View.OnClickListener, NetTask.NetTaskListener {

    /**
     * Cast in onAttach, so attaching to any other activity type throws ClassCastException.
     */
    private HomePageActivity mActivity;
    private static final String TAG = "UserCenterFragment";
    /**
     * Kept across onCreateView calls so the inflated layout and its listeners are built once.
     */
    private View mView;
    private RelativeLayout mSettingLayout;
    private View mLoginLt;
    private View mUserLt;
    private NetTask mNetTask;
    /**
     * Request codes that onActivityResult uses to tell the thread screen's result from the order
     * screen's.
     */
    public static final int REQUEST_THREAD = 0;
    public static final int REQUEST_ORDER = 1;
    public static final String UNREAD_REPLY_NUM = "unread_num";
    /**
     * Unread reply count from the last successful detail fetch; passed to MyThreadsActivity and
     * reset to 0 on logout.
     */
    private int mNewReplyNum;
    private View mNewReplyView;
    private View mAgencyOrderView;

    @Override
    public void onAttach(Activity activity) {
        mActivity = (HomePageActivity) activity;
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtil.d(TAG, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A reused view may still belong to the previous container; a view can have only one
        // parent, so it is detached first or adding it again would throw IllegalStateException.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        }
        mView = inflater.inflate(R.layout.user_center_layout, null);
        initTitle(mView);
        initUserViews(mView);

        return mView;
    }

    private void initUserInfo() {
        UserDetailInfoNetEngine engine = new UserDetailInfoNetEngine();
        // Tag 0 is the only request this fragment issues, so the callbacks ignore the tag.
        mNetTask = new NetTask(mActivity, engine, 0);
        mNetTask.setListener(this);
        new Thread(mNetTask).start();
    }

    private void initTitle(View contentView) {
        mSettingLayout = (RelativeLayout) contentView.findViewById(R.id.rl_setting);
        mSettingLayout.setOnClickListener(this);
    }

    private void initUserViews(View contentView) {
        contentView.findViewById(R.id.user_center_fragment_login_login).setOnClickListener(this);
        contentView.findViewById(R.id.user_center_fragment_login_register)
                .setOnClickListener(this);
        contentView.findViewById(R.id.user_center_favorite_layout).setOnClickListener(this);
        contentView.findViewById(R.id.user_center_change_pwd_layout).setOnClickListener(this);
        contentView.findViewById(R.id.user_center_exit_btn).setOnClickListener(this);
        contentView.findViewById(R.id.user_center_threads_layout).setOnClickListener(this);
        mNewReplyView = contentView.findViewById(R.id.iv_update_notice);
        // The reply dot starts hidden and is shown only once a fetch reports a count above zero.
        mNewReplyView.setVisibility(View.INVISIBLE);
        /** 登陆未登录 */
        mLoginLt = contentView.findViewById(R.id.user_center_login_lt);
        mUserLt = contentView.findViewById(R.id.user_center_uc_lt);
        /** 添加代办中心 */
        contentView.findViewById(R.id.user_center_agency_order).setOnClickListener(this);
        mAgencyOrderView = contentView.findViewById(R.id.iv_order_notice);
        // 更新订单红点
        if (mActivity != null) {
            updateOrderRedPointView();
        }
    }

    /** 控制是否登陆页面进入 */
    private void updateView() {
        // Exactly one of the two panels is visible at a time.
        if (UserInfo.isLogin(mActivity)) {
            mLoginLt.setVisibility(View.GONE);
            mUserLt.setVisibility(View.VISIBLE);
        } else {
            mLoginLt.setVisibility(View.VISIBLE);
            mUserLt.setVisibility(View.GONE);
        }
    }

    /**
     * Fills the profile fields from locally saved data; called on resume, after logout and after a
     * successful fetch, so it must work with whatever UserInfo holds at that moment.
     */
    private void initUserInfo(View contentView) {

        RelativeLayout nameLayout = (RelativeLayout) contentView
                .findViewById(R.id.user_center_name_layout);
        nameLayout.setOnClickListener(this);

        TextView emailTv = (TextView) contentView.findViewById(R.id.user_center_email_tv);
        TextView aliasTv = (TextView) contentView.findViewById(R.id.user_center_alias_tv);
        ImageView sexIv = (ImageView) contentView.findViewById(R.id.user_center_sex_img);
        TextView phoneTv = (TextView) contentView.findViewById(R.id.user_center_phone_tv);

        UserInfo userInfo = UserInfo.getUserInfo(mActivity);
        String email = userInfo.getEmail();
        String alias = userInfo.getAlias();
        String name = userInfo.getName();
        String phone = userInfo.getUserName();
        int gender = userInfo.getGender();
        int editable = userInfo.getAliasEditable();

        // A null or empty email is shown as a blank field.
        if (!TextUtils.isEmpty(email)) {
            emailTv.setText(email);
        } else {
            emailTv.setText("");
        }

        // The name replaces the alias only when the editable flag is 1 and the name is non-empty;
        // for example editable 1 with an empty name still shows the alias.
        if (editable == 1 && !TextUtils.isEmpty(name)) {
            aliasTv.setText(name);
        } else {
            aliasTv.setText(alias);
        }
        phoneTv.setText(phone);
        sexIv.setImageResource(getGenderDrawableId(gender));
    }

    /**
     * Only gender 2 has its own icon; any other value, such as 0 or 1, falls to the unknown-sex
     * icon.
     */
    private int getGenderDrawableId(int gender) {
        switch (gender) {
            case 2:
                return R.drawable.icon_woman;
            default:
                return R.drawable.icon_unknown_sex;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Local data is drawn first so the screen is filled at once; the network refresh runs only
        // for a logged-in user.
        initUserInfo(mView);
        updateView();
        if (UserInfo.isLogin(mActivity)) {
            initUserInfo();
        }
    }

    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
        // 设置
            case R.id.rl_setting:
                MobclickAgent.onEvent(mActivity, "4_3");
                intent = new Intent(mActivity, MoreActivity.class);
                startActivity(intent);
                break;
            /** *********登录未登录************** */
            case R.id.user_center_fragment_login_login: {
                MobclickAgent.onEvent(mActivity, "4_1_1");
                startActivity(new Intent(mActivity, UserLoginActivity.class));
                break;
            }
            case R.id.user_center_fragment_login_register: {
                MobclickAgent.onEvent(mActivity, "4_1_2");
                startActivity(new Intent(mActivity, UserRegisterActivity.class));
                break;
            }
            /** **********登录********************** */
            case R.id.user_center_name_layout: {
                MobclickAgent.onEvent(mActivity, "4_2_1");
                startActivity(new Intent(mActivity, ToPerfectInfoActivity.class));
                break;
            }
            case R.id.user_center_agency_order: {
                MobclickAgent.onEvent(mActivity, "4_2_6");
                Intent agencyOrderIntent = new Intent(mActivity,
                        AgencyOrderManagerActivity.class);
                startActivityForResult(agencyOrderIntent, REQUEST_ORDER);
                break;
            }
            case R.id.user_center_threads_layout: {
                MobclickAgent.onEvent(mActivity, "4_2_5");
                Intent i = new Intent(mActivity, MyThreadsActivity.class);
                // The thread screen receives the current unread count so it can act on the new
                // replies.
                i.putExtra(UNREAD_REPLY_NUM, mNewReplyNum);
                startActivityForResult(i, REQUEST_THREAD);
                break;
            }
            case R.id.user_center_favorite_layout: {
                MobclickAgent.onEvent(mActivity, "4_2_2");
                startActivity(new Intent(mActivity, UserCollectActivity.class));
                break;
            }
            case R.id.user_center_change_pwd_layout: {
                MobclickAgent.onEvent(mActivity, "4_2_3");
                startActivity(new Intent(mActivity, ChangePasswordActivity.class));
                break;
            }
            case R.id.user_center_exit_btn: {
                MobclickAgent.onEvent(mActivity, "4_2_4");
                showExitHint(getString(R.string.confirm_logout), getString(R.string.confirm),
                        getString(R.string.cancel));
                break;
            }

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtil.e(TAG, "onActivityResult resultCode :" + resultCode + "requestCode :"
                + requestCode);
        // Any non-zero result from the thread screen (for example RESULT_OK, which is -1) clears
        // the thread dot; RESULT_CANCELED is 0 and leaves it as it was.
        if (requestCode == REQUEST_THREAD) {
            if (resultCode != 0) {
                updataRedPoints(0);
            }
        } else if (requestCode == REQUEST_ORDER) {
            // Redraws with the unchanged reply count so the order dot is re-read from the
            // application flag after the order screen closes.
            updataRedPoints(mNewReplyNum);
        }

    }

    /** 退出 */
    private void showExitHint(String content, String yes, String no) {
        final TextDialog dlg = new TextDialog(mActivity);
        // 设置对话框中的内容
        dlg.setContent(content).showTitle(R.string.tip);
        // Each button is added only when its label is non-blank.
        if (yes != null && !yes.trim().equals("")) {
            dlg.showButton1(yes, new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    MobclickAgent.onEvent(mActivity, "4_2_4_1");
                    dlg.cancel();
                    MobclickAgent.onEvent(mActivity, "LogOut");
                    // Logout must come before updateView and initUserInfo so both read the
                    // logged-out state.
                    UserInfo.logout(mActivity);
                    // 刷新未登录页面
                    updateView();
                    initUserInfo(mView);
                    // 重置回复数
                    mNewReplyNum = 0;
                    updataRedPoints(0);
                }
            });
        }
        if (no != null && !no.trim().equals("")) {
            dlg.showButton2(no, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dlg.cancel();
                }
            });
        }
        dlg.show();
    }

    /** 设置页面控件 */
    @Override
    public void onTaskRunSuccessful(int tag, BaseNetEngine engine) {
        // A null result or a non-zero error code is ignored, leaving the locally drawn profile in
        // place.
        UserDetailInfoResultData result = (UserDetailInfoResultData) engine.getResultData();
        if (result != null) {
            if (result.getErrorCode() == 0) {
                UserInfo info = result.getUserInfo();
                if (info != null) {
                    // Saved first so initUserInfo(View) below reads the fresh details.
                    UserInfo.saveUserDetailInfo(mActivity, info);
                    mNewReplyNum = info.getNewReply();
                    updataRedPoints(mNewReplyNum);
                    initUserInfo(mView);
                }
            }
        }
    }

    /**
     * Errors and cancellations change nothing; the screen keeps showing locally saved data.
     */
    @Override
    public void onTaskRunError(int tag) {

    }

    @Override
    public void onTaskRunCanceled(int tag) {

    }

    private void updateOrderRedPointView() {
        // The order dot follows a flag held on the application object, not anything in this
        // fragment.
        CheyoohApp cApp = (CheyoohApp) mActivity.getApplication();
        mAgencyOrderView.setVisibility(cApp.isOrderRedPointVisiable() ? View.VISIBLE
                : View.INVISIBLE);
    }

    private void updateThreadRedPointView(int num) {
        mNewReplyView.setVisibility(num > 0 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Updates both dots and forwards the reply count to the host activity's own user center
     * indicator.
     */
    private void updataRedPoints(int num) {
        updateThreadRedPointView(num);
        updateOrderRedPointView();
        mActivity.updateUserCenterRedPoint(num);
    }

}
