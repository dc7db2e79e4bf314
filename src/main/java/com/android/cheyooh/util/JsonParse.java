package com.android.cheyooh.util;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * Turns JSON text into objects, field by field by their Java names.
 */
public class JsonParse {
    /**
     * One shared instance, so every caller reuses the same Gson.
     */
    private static final JsonParse sInstance = new JsonParse();
    private final Gson mGson = new Gson();

    public static JsonParse getJsonParse() {
        return sInstance;
    }

    /** The object the JSON text describes, or null when the text is empty or not of its shape. */
    public <T> T parseJson(String json, Class<T> type) {
        if (json == null || json.length() == 0) {
            return null;
        }
        // Text of the wrong shape gives null, the same as empty text, so callers check a single
        // value.
        try {
            return mGson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }
}
