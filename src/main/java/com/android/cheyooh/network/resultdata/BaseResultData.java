package com.android.cheyooh.network.resultdata;

import com.android.cheyooh.Models.UserCarInfo;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.InstanceCreator;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.List;

/**
 * The answer of a server command: errorCode (0 is success), errorTip (text shown on failure) and the
 * result's own fields, filled from the answer's JSON object by their Java names.
 */
public class BaseResultData {
    /**
     * Stays -1 until the answer sets it, so an answer without errorCode never reads as success.
     */
    protected int errorCode = -1;
    protected String errorTip;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorTip() {
        return errorTip;
    }

    /** The user's cars where the answer carries them (a car sync, a query that syncs), else null. */
    public List<UserCarInfo> getCars() {
        return null;
    }

    /** Whether the answer's violations may be handled by the agency; false where it has none. */
    public boolean isCanAgency() {
        return false;
    }

    /**
     * Fills this object from the JSON answer read from the stream. Returns false when it is not a
     * JSON object of this result's shape.
     */
    public boolean parseData(InputStream in) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int len;
            // The whole answer is collected before decoding, so a UTF-8 character split across two
            // reads still decodes right.
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            // The stream is not closed here; the caller owns it.
            return parseData(out.toString("UTF-8"));
        } catch (Exception e) {
            return false;
        }
    }

    public boolean parseData(String json) {
        // Rejects null, empty text and JSON arrays before Gson sees them.
        if (json == null || !json.trim().startsWith("{")) {
            return false;
        }
        final BaseResultData self = this;
        // Gson fills this very object, not a new one. Fields the JSON lacks keep their current
        // values.
        Gson gson = new GsonBuilder().registerTypeAdapter(getClass(), new InstanceCreator<BaseResultData>() {
            @Override
            public BaseResultData createInstance(Type type) {
                return self;
            }
        }).create();
        try {
            gson.fromJson(json, getClass());
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }
}
