/*
 * Static helpers shared by activities: starting an APK download (with a confirmation dialog on
 * mobile data), running network engines on background threads, attaching compound drawables and
 * colored spans to text views, formatting floats to a fixed number of decimals, showing and hiding
 * the soft keyboard, and opening the ShareSDK one-key share panel for an article. The methods hold
 * no state of their own, and each call works only on the context, views and data passed in. The
 * position constants are the values that setTextViewDrawable and setEditTextDrawable switch on.
 */
package com.android.cheyooh.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import com.android.cheyooh.Models.InfoDetailData;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.BaseNetEngine;
import com.android.cheyooh.network.task.NetTask;
import com.android.cheyooh.service.DownloadApkService;
import com.android.cheyooh.view.dialog.TextDialog;

import java.text.DecimalFormat;

public class ActivityUtil {
    public static final String TAG = "ActivityUtil";

    /**
     * Positions 0 to 3 pick the side for a compound drawable. NORMAL (4) matches no case in the
     * drawable setters, so passing it clears all four drawables.
     */
    public static final int LEFT = 0;
    public static final int TOP = LEFT + 1;
    public static final int RIGHT = LEFT + 2;
    public static final int BOTTOM = LEFT + 3;

    public static final int NORMAL = LEFT + 4;

    /**
     * Starts an APK download in DownloadApkService under a file name derived from the URL. On
     * mobile data the user must confirm first; otherwise the download starts at once.
     */
    public static void downloadApk(final Context context, final String url) {
        final String name = URLUtil.guessFileName(url, null, null);
        // With no usable file name the request is dropped after a debug log, so nothing is
        // downloaded and no dialog appears.
        if (TextUtils.isEmpty(name)) {
            LogUtil.d(context.getClass().getSimpleName(), "can not guess " +
                    "the file name");
            return;
        }

        // Only on mobile data is a yes/no dialog shown. Yes cancels it and triggers the download,
        // and No just cancels it.
        if (NetTools.isMobileState(context)) {
            final TextDialog dlg = new TextDialog(context);
            dlg.setContent(context.getString(R.string.sure_to_download)).
                    showTitle(R.string.tip);
            dlg.showButton1(context.getString(R.string.yes),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.cancel();
                            DownloadApkService.triggerDownload(context, url,
                                    name);
                        }
                    });
            dlg.showButton2(context.getString(R.string.no),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dlg.cancel();
                        }
                    });
            dlg.show();
        } else {
            DownloadApkService.triggerDownload(context, url, name);
        }
    }

    /**
     * Same as the four-argument form with tag 0.
     */
    public static void requestData(Context contex, BaseNetEngine engine,
                                   NetTask.NetTaskListener netTaskListener) {
        requestData(contex, engine, netTaskListener, 0);
    }

    /**
     * Each call starts a new, unpooled thread that runs a NetTask built from the engine and tag.
     * The listener is set before the thread starts, so it is in place for every callback the task
     * makes.
     */
    public static void requestData(Context contex, BaseNetEngine engine,
            NetTask.NetTaskListener netTaskListener, int netTaskTag) {
        NetTask netTask = new NetTask(contex, engine, netTaskTag);
        netTask.setListener(netTaskListener);
        new Thread(netTask).start();
    }

    public static void setTextViewDrawable(Activity activity, TextView txtView,
                                           int drawId, int position) {
        // setCompoundDrawables does not size the drawable itself, so bounds are set here to the
        // drawable's minimum size; without them the drawable would not be drawn at a usable size.
        Drawable drawable = activity.getResources().getDrawable(drawId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        // LEFT, TOP, RIGHT and BOTTOM put the drawable on that side and clear the other three. Any
        // other value, including NORMAL, clears all four.
        switch (position) {
            case LEFT:
                txtView.setCompoundDrawables(drawable, null, null, null);
                break;
            case TOP:
                txtView.setCompoundDrawables(null, drawable, null, null);
                break;
            case RIGHT:
                txtView.setCompoundDrawables(null, null, drawable, null);
                break;
            case BOTTOM:
                txtView.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                txtView.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    /**
     * Same as setTextViewDrawable but typed for EditText; the bounds and position rules are
     * identical.
     */
    public static void setEditTextDrawable(Activity activity, EditText txtView,
                                           int drawId, int position) {
        Drawable drawable = activity.getResources().getDrawable(drawId);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        switch (position) {
            case LEFT:
                txtView.setCompoundDrawables(drawable, null, null, null);
                break;
            case TOP:
                txtView.setCompoundDrawables(null, drawable, null, null);
                break;
            case RIGHT:
                txtView.setCompoundDrawables(null, null, drawable, null);
                break;
            case BOTTOM:
                txtView.setCompoundDrawables(null, null, null, drawable);
                break;
            default:
                txtView.setCompoundDrawables(null, null, null, null);
                break;
        }
    }

    /**
     * Colors the characters from start (inclusive) to end (exclusive) with the given color
     * resource. For example, string "Total 12" with start 6 and end 8 colors "12". Indices outside
     * the string make setSpan throw IndexOutOfBoundsException.
     */
    public static void setTextViewSpannable(Activity activity,
                                            TextView txtView, String string,
                                            int color, int start, int end) {
        SpannableString spannableString = new SpannableString(string);
        spannableString.setSpan(new ForegroundColorSpan(
                        activity.getResources().getColor(color)), start, end,
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        txtView.setText(spannableString);
    }

    /**
     * Formats src with exactly digits decimal places by building a DecimalFormat pattern of "0",
     * then "." and digits zeros. For example, digits 2 gives "0.00", so 3.14159f becomes "3.14".
     */
    public static String formatIn2FractionDigits(float src, int digits) {
        String result = "";
        // A negative digit count returns the empty string rather than throwing.
        if (digits < 0) {
            return result;
        }
        StringBuffer stringBuffer = new StringBuffer("0");
        for (int i = 0; i < digits; i++) {
            // The point is added only before the first zero, so digits 0 leaves the pattern "0"
            // and the value is rounded to a whole number. DecimalFormat rounds half-even, so 2.5f
            // gives "2".
            if (i == 0) {
                stringBuffer.append(".");
            }
            stringBuffer.append("0");
        }
        DecimalFormat decimalFormat = new DecimalFormat(stringBuffer.toString());
        // The result is "0" only if formatting throws NumberFormatException.
        result = "0";
        try {
            result = decimalFormat.format((double) src);
        } catch (NumberFormatException ignored) {
            // ignored.
        }
        return result;
    }

    /**
     * Asks the input method to show the keyboard for editText with SHOW_IMPLICIT.
     */
    public static void showSoftInput(Context context, EditText editText) {
        InputMethodManager inputManager = (InputMethodManager)
                context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(Activity context) {
        InputMethodManager mInputMethodManager = (InputMethodManager)
                context.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
        // The window token comes from the focused view, so with nothing focused the call is
        // skipped and the keyboard stays as it is.
        if (context.getCurrentFocus() != null)
            mInputMethodManager.hideSoftInputFromWindow(context.
                    getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Fills a OnekeyShare with the article's title, share URL and image, then installs a callback
     * that rewrites the content per platform before the panel opens.
     */
    public static void showShare(Activity activity,
            final InfoDetailData infoDetailData) {
        OnekeyShare oks = OnekeyShare.getInstance(activity);
        // 分享时Notification的图标和文字
        oks.setNotification(R.drawable.ic_launcher_new,
                activity.getString(R.string.app_name));
        // title标题
        oks.setTitle(infoDetailData.getTitle());
        // titleUrl标题跳转链接
        oks.setTitleUrl(infoDetailData.getShareurl());
        // text是分享文本
        oks.setText(infoDetailData.getTitle());
        // url分享链接
        oks.setUrl(infoDetailData.getShareurl());
        // comment是对这条分享的评论
        oks.setComment(activity.getString(R.string.share));
        // site是分享此内容的网站名称
        oks.setSite(activity.getString(R.string.app_name));
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl(infoDetailData.getShareurl());

        // This second setText replaces the title-only text set above. Platforms not rewritten by
        // the callback share the title followed directly by the share URL.
        oks.setText(infoDetailData.getTitle() + infoDetailData.getShareurl());
        // The image URL is set only when the article has one.
        if (!TextUtils.isEmpty(infoDetailData.getShareimage())) {
            oks.setImageUrl(infoDetailData.getShareimage());
        }
        // 按平台改写要分享的内容
        oks.setShareContentCustomizeCallback(
                new ShareContentCustomizeCallback() {
                    @Override
                    public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                        String name = platform.getName();
                        // For WeChat, WeChat Moments and QQ the text is cut back to the title
                        // alone. When the params object is a WechatHelper.ShareParams, it is then
                        // given share type 4 and uses the article's share detail as its text
                        // instead.
                        if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)
                                || name.equals(QQ.NAME)) {
                            // 微信、QQ只分享标题，微信再附上分享详情
                            paramsToShare.text = infoDetailData.getTitle();
                            if (paramsToShare instanceof WechatHelper.ShareParams) {
                                WechatHelper.ShareParams sp = (WechatHelper.ShareParams) paramsToShare;
                                sp.shareType = 4;
                                sp.text = infoDetailData.getSharedetail();
                            }
                        }
                    }
                });

        // 是否直接分享
        oks.setSilent(false);
        // Any exception from opening the share panel is only printed, so the caller never sees a
        // failure.
        try {
            oks.show(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
