package com.android.cheyooh.network.resultdata;

/**
 * A violation query that needs a captcha first: the image to show (captchaImageUrl) and where the
 * typed code goes (responseUrl).
 */
public class CaptchaResultData extends BaseResultData {
    private String captchaImageUrl;
    /**
     * Both are read from keys of the same name, and each is null when the answer lacks its key.
     */
    private String responseUrl;

    public String getCaptchaImageUrl() {
        return captchaImageUrl;
    }

    public String getResponseUrl() {
        return responseUrl;
    }
}
