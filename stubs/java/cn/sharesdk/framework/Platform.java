// A plain stand-in for ShareSDK's Platform (a sign-in and social share service): one social network
// by name, and the parameters of one share to it.
package cn.sharesdk.framework;

public class Platform {
    private final String mName;

    public Platform(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    /** What one share sends to a network: the parts the app or its tests read. */
    public static class ShareParams {
        public String text;
        public String url;
        /** The network it went to. */
        public String platform;
    }
}
