package com.android.cheyooh.network.engine;

import android.content.Context;

import com.android.cheyooh.Models.UserInfo;
import com.android.cheyooh.beijing.R;
import com.android.cheyooh.network.engine.NetCacheStrategy.CacheStrategy;
import com.android.cheyooh.network.resultdata.BaseResultData;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One command to the app's server. The engine sends GET {server_url}{command}?{params} (or, with
 * mHttpMethod 2, POSTs the params as a form, or as multipart form data where the engine overrides
 * writeHttpPostBoundaryData) and fills mResultData from the JSON answer. Subclasses name the command
 * in getCommand(), put their parameters into mParams and set mResultData in their constructor.
 * A logged-in user's uid and token go with every request.
 */
public abstract class BaseNetEngine {
    /**
     * The parts written in writeHttpPostBoundaryData must use this same value, since it is the one
     * named in the Content-Type header.
     */
    public static final String BOUNDARY = "----WebKitFormBoundaryMUvOZK7PK9dJE0vy";
    /**
     * Milliseconds: 10 s to connect, 30 s of silence allowed while reading.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    /** 1: GET, 2: POST. */
    protected int mHttpMethod = 1;
    protected BaseResultData mResultData;
    /**
     * LinkedHashMap keeps parameters in the order they were put, which is the order they are sent;
     * null values are left out.
     */
    protected final Map<String, String> mParams = new LinkedHashMap<String, String>();
    protected CacheStrategy mCacheStrategy = new CacheStrategy(false);

    /**
     * cancel() can run on another thread while execute() runs, so both fields are volatile.
     */
    private volatile boolean mCanceled;
    private volatile HttpURLConnection mConnection;

    protected abstract String getCommand();

    /**
     * Writes the multipart body's parts; BaseNetEngine writes the closing boundary after it. Engines
     * that override this are sent as multipart/form-data.
     */
    protected void writeHttpPostBoundaryData(Context context, DataOutputStream dos) throws Exception {
    }

    public BaseResultData getResultData() {
        return mResultData;
    }

    public void setCacheStrategy(CacheStrategy cacheStrategy) {
        mCacheStrategy = cacheStrategy;
    }

    /**
     * Sent like any other parameter; calling again replaces the previous page index.
     */
    public void setPageIndex(int pageIndex) {
        mParams.put("pageIndex", String.valueOf(pageIndex));
    }

    public void cancel() {
        mCanceled = true;
        // Read once into a local, since execute() may reset the field to null meanwhile;
        // disconnect aborts a blocked connect or read.
        HttpURLConnection connection = mConnection;
        if (connection != null) {
            connection.disconnect();
        }
    }

    public boolean isCanceled() {
        return mCanceled;
    }

    /** The server's address for this command; for GET with its parameters. */
    public String getHttpUrl(Context context) {
        String url = context.getString(R.string.server_url) + getCommand();
        // GET and multipart carry parameters in the query, a plain POST in the body; multipart
        // puts only uid and token here, not mParams.
        if (mHttpMethod != 2 || isMultipart()) {
            String query = encodeParams(getAllParams(context, !isMultipart()));
            // With no parameters and no logged-in user, no "?" is added.
            if (query.length() > 0) {
                url += "?" + query;
            }
        }
        return url;
    }

    /**
     * Runs the command: from the cache where the strategy allows, else from the server. Returns
     * false on a network or parse failure (or after cancel()).
     */
    public boolean execute(Context context) {
        // The full URL is the cache key, so different parameters or users cache apart; a plain
        // POST's URL holds no parameters, so all its calls share one entry.
        String url = getHttpUrl(context);
        CacheStrategy cache = mCacheStrategy != null ? mCacheStrategy : new CacheStrategy(false);
        File cacheFile = new File(cache.getCacheFilePath(url));
        try {
            // A valid cache entry that fails to parse falls through to the network.
            if (cache.isCacheValid(cacheFile) && parseAnswer(NetCacheStrategy.read(cacheFile))) {
                return true;
            }
        } catch (IOException e) {
            // Falls through to the network.
        }
        try {
            byte[] answer = request(context, url);
            if (answer == null) {
                // null means readAnswer handled the body itself (a download): success unless
                // canceled.
                return !mCanceled;
            }
            boolean parsed = parseAnswer(answer);
            // Only answers with error code 0 are cached, and only when the strategy allows it.
            if (parsed && cache.saveAnswer() && mResultData.getErrorCode() == 0) {
                NetCacheStrategy.write(cacheFile, answer);
            }
            // An answer that arrives after cancel() still counts as a failure.
            return parsed && !mCanceled;
        } catch (Exception e) {
            // A cancel surfaces here as an exception from the disconnected connection; it never
            // falls back to the cache.
            if (mCanceled) {
                return false;
            }
            try {
                // On a network or HTTP error, a cached answer is used where the strategy allows,
                // even one isCacheValid would reject.
                return cache.useCacheOnError() && cacheFile.exists()
                        && parseAnswer(NetCacheStrategy.read(cacheFile));
            } catch (IOException e1) {
                return false;
            }
        } finally {
            // Cleared so a later cancel() does not disconnect a finished connection.
            mConnection = null;
        }
    }

    /** Parses an answer into mResultData. */
    protected boolean parseAnswer(byte[] answer) throws IOException {
        // Answers are decoded as UTF-8; without mResultData nothing counts as parsed.
        return mResultData != null && mResultData.parseData(new String(answer, "UTF-8"));
    }

    /**
     * Reads the answer's body. Returns the bytes to parse, or null where the engine has handled the
     * body itself (a download).
     */
    protected byte[] readAnswer(InputStream in, int contentLength) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int len;
        // A cancel stops reading and returns the bytes read so far; execute() then reports
        // failure.
        while (!mCanceled && (len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        return out.toByteArray();
    }

    private byte[] request(Context context, String url) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Published before the check: a cancel() before this line is caught by the check, and one
        // after it disconnects this connection.
        mConnection = connection;
        if (mCanceled) {
            throw new IOException("canceled");
        }
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        try {
            if (mHttpMethod == 2) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                if (isMultipart()) {
                    connection.setRequestProperty("Content-Type",
                            "multipart/form-data; boundary=" + BOUNDARY);
                    DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
                    writeHttpPostBoundaryData(context, dos);
                    // The closing boundary is always written here, after the engine's own parts.
                    dos.writeBytes("--" + BOUNDARY + "--\r\n");
                    dos.flush();
                    dos.close();
                } else {
                    connection.setRequestProperty("Content-Type",
                            "application/x-www-form-urlencoded; charset=UTF-8");
                    // uid and token go in the body with the other parameters, not in the URL.
                    byte[] body = encodeParams(getAllParams(context, true)).getBytes("UTF-8");
                    connection.getOutputStream().write(body);
                    connection.getOutputStream().close();
                }
            }
            // Any status other than 200 is an error, which lets execute() fall back to the cache.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            try {
                // getContentLength() is -1 when the length is unknown.
                return readAnswer(in, connection.getContentLength());
            } finally {
                in.close();
            }
        } finally {
            connection.disconnect();
        }
    }

    private Map<String, String> getAllParams(Context context, boolean withOwn) {
        Map<String, String> all = new LinkedHashMap<String, String>();
        // withOwn is false only for the multipart URL; mParams are then sent only if the engine
        // writes them as parts.
        if (withOwn) {
            all.putAll(mParams);
        }
        // Put last, so a uid or token in mParams is replaced by the logged-in user's.
        if (UserInfo.isLogin(context)) {
            all.put("uid", UserInfo.getUid(context));
            all.put("token", UserInfo.getToken(context));
        }
        return all;
    }

    private boolean isMultipart() {
        // Walks from the concrete class up to BaseNetEngine, excluding it: any subclass declaring
        // writeHttpPostBoundaryData makes the engine multipart. getDeclaredMethod throws rather
        // than returning null.
        for (Class<?> c = getClass(); c != BaseNetEngine.class; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("writeHttpPostBoundaryData", Context.class,
                        DataOutputStream.class);
                return m != null;
            } catch (NoSuchMethodException e) {
                // Looks at the superclass.
            }
        }
        return false;
    }

    private static String encodeParams(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        try {
            for (Map.Entry<String, String> e : params.entrySet()) {
                // A null value is skipped entirely, so an unset field is not sent as "null".
                if (e.getValue() == null) {
                    continue;
                }
                if (sb.length() > 0) {
                    sb.append('&');
                }
                // URLEncoder encodes a space as "+": "a b" becomes "a+b".
                sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(e.getValue(), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        return sb.toString();
    }
}
