package com.android.cheyooh.network.engine;

import android.content.Context;

import com.android.cheyooh.Models.UserCarInfo;
import com.android.cheyooh.network.resultdata.CaptchaResultData;
import com.android.cheyooh.network.resultdata.ParamErrorResultData;
import com.android.cheyooh.network.resultdata.TrafficViolationAcceptResultData;
import com.android.cheyooh.network.resultdata.TrafficViolationQueryResultData;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Queries a car's violations in its VAO city. The answer's resultType says what it is: 0 the
 * violations (TrafficViolationQueryResultData), 1 accepted for a later answer, 2 a parameter error
 * with the city's rule, 3 a captcha round; the result data is of that kind. A captcha round is
 * answered by sending the typed code to the round's responseUrl (the second constructor).
 * needSynCar 1 also stores the car among the logged-in user's cars and answers their list.
 */
public class TrafficViolationQueryNetEngine extends BaseNetEngine {
    private String mResponseUrl;

    public TrafficViolationQueryNetEngine(UserCarInfo car, int needSynCar, int needChannelStatistics) {
        mParams.put("carId", car.getCarId());
        mParams.put("lpn", car.getLpn());
        mParams.put("vao", car.getVao());
        mParams.put("vin", car.getVin());
        mParams.put("vfn", car.getVfn());
        mParams.put("rn", car.getRn());
        mParams.put("owner", car.getOwner());
        mParams.put("needSynCar", String.valueOf(needSynCar));
        mParams.put("needChannelStatistics", String.valueOf(needChannelStatistics));
        mResultData = new TrafficViolationQueryResultData();
    }

    /**
     * A captcha reply sends only the code; the round's responseUrl leads back to the query, so no
     * car fields are sent.
     */
    public TrafficViolationQueryNetEngine(String responseUrl, String captcha) {
        mResponseUrl = responseUrl;
        mParams.put("captcha", captcha);
        mResultData = new TrafficViolationQueryResultData();
    }

    @Override
    public String getHttpUrl(Context context) {
        // Without a response URL this is a first query and takes the base engine's address.
        if (mResponseUrl == null) {
            return super.getHttpUrl(context);
        }
        try {
            // The code is appended by hand, after "&" when the URL already has a query: "/r?t=1"
            // becomes "/r?t=1&captcha=ab12".
            return mResponseUrl + (mResponseUrl.contains("?") ? "&" : "?") + "captcha="
                    + URLEncoder.encode(mParams.get("captcha"), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this is not expected to
            // throw.
            throw new RuntimeException(e);
        }
    }

    @Override
    protected boolean parseAnswer(byte[] answer) throws IOException {
        String json = new String(answer, "UTF-8");
        // A missing or null resultType counts as 0, the violations.
        int resultType = 0;
        try {
            JsonObject obj = JsonParser.parseString(json).getAsJsonObject();
            JsonElement type = obj.get("resultType");
            if (type != null && !type.isJsonNull()) {
                resultType = type.getAsInt();
            }
        } catch (RuntimeException e) {
            // Bad JSON, a non-object answer or a non-numeric resultType fails the parse instead of
            // throwing.
            return false;
        }
        // The result data is replaced to match the type, so callers must check its class after
        // each answer; unknown types fall back to violations.
        switch (resultType) {
            case 1:
                mResultData = new TrafficViolationAcceptResultData();
                break;
            case 2:
                mResultData = new ParamErrorResultData();
                break;
            case 3:
                mResultData = new CaptchaResultData();
                break;
            default:
                mResultData = new TrafficViolationQueryResultData();
                break;
        }
        return mResultData.parseData(json);
    }

    @Override
    protected String getCommand() {
        return "wz_query";
    }
}
