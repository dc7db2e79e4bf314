// A plain stand-in for ShareSDK's WechatHelper: the share parameters WeChat networks take.
package cn.sharesdk.wechat.utils;

import cn.sharesdk.framework.Platform;

public class WechatHelper {

    public static class ShareParams extends Platform.ShareParams {
        /** 4: a web page. */
        public int shareType;
    }
}
