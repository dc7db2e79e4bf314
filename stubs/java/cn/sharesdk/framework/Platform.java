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

    /** What one share sends to a network. */
    public static class ShareParams {
        public String title;
        public String titleUrl;
        public String text;
        public String url;
        public String imageUrl;
        public String site;
        public String siteUrl;
        public String comment;
        /** The network it went to. */
        public String platform;
    }
}
