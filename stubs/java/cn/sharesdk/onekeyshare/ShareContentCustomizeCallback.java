// A plain stand-in for ShareSDK's ShareContentCustomizeCallback: lets the app rewrite a share for
// the network the user picked.
package cn.sharesdk.onekeyshare;

import cn.sharesdk.framework.Platform;

public interface ShareContentCustomizeCallback {
    void onShare(Platform platform, Platform.ShareParams paramsToShare);
}
