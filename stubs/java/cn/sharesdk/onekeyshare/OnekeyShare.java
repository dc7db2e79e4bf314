// A plain stand-in for ShareSDK's one-key share (a sign-in and social share service): show() lists
// the networks in a dialog; the one picked gets the share, which is recorded here (no network is
// reached) and reported to the app's callbacks as a successful share.
package cn.sharesdk.onekeyshare;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;
import cn.sharesdk.wechat.utils.WechatHelper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnekeyShare {
    /** The networks the dialog offers, in its order. */
    private static final String[] PLATFORMS = {Wechat.NAME, WechatMoments.NAME, QQ.NAME};
    private static final String[] PLATFORM_LABELS = {"微信好友", "微信朋友圈", "QQ"};

    private static final List<Platform.ShareParams> sShared =
            Collections.synchronizedList(new ArrayList<Platform.ShareParams>());

    private final Platform.ShareParams mContent = new Platform.ShareParams();
    private ShareContentCustomizeCallback mCustomizeCallback;
    private ShareComplete mShareComplete;

    /** Told when a share went out. */
    public interface ShareComplete {
        void shareSuccess();
    }

    public static OnekeyShare getInstance(Context context) {
        return new OnekeyShare();
    }

    /** Every share made in this run, oldest first. */
    public static List<Platform.ShareParams> getShared() {
        return new ArrayList<Platform.ShareParams>(sShared);
    }

    public void setNotification(int icon, String title) {
        // The stand-in posts no notification while sharing.
    }

    public void setTitle(String title) {
        // Nothing reads a share's title, title url, image, comment or site: the stand-in drops them.
    }

    public void setTitleUrl(String titleUrl) {
    }

    public void setText(String text) {
        mContent.text = text;
    }

    public void setUrl(String url) {
        mContent.url = url;
    }

    public void setImageUrl(String imageUrl) {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String siteUrl) {
    }

    public void setSilent(boolean silent) {
        // The stand-in has no edit page to skip.
    }

    public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
        mCustomizeCallback = callback;
    }

    public void setShareComplete(ShareComplete shareComplete) {
        mShareComplete = shareComplete;
    }

    /** Lists the networks; picking one shares to it. */
    public void show(final Context context) {
        new AlertDialog.Builder(context).setTitle("分享到")
                .setItems(PLATFORM_LABELS, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        share(PLATFORMS[which]);
                        Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    private void share(String platformName) {
        Platform.ShareParams params = platformName.equals(QQ.NAME) ? new Platform.ShareParams()
                : new WechatHelper.ShareParams();
        params.text = mContent.text;
        params.url = mContent.url;
        params.platform = platformName;
        if (mCustomizeCallback != null) {
            mCustomizeCallback.onShare(new Platform(platformName), params);
        }
        sShared.add(params);
        if (mShareComplete != null) {
            mShareComplete.shareSuccess();
        }
    }
}
