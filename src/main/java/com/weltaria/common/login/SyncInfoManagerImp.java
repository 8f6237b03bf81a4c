/*
 * Implements cloud save by posting small JSON bodies with HttpURLConnection and turning each reply
 * into a callback. Each public method builds its body with put, names the reply field it wants,
 * and passes both to post. post runs the request on the app thread pool and delivers the outcome
 * through a main-looper Handler. login only adapts the shared ISyncInfoCallback to
 * ISyncInfoLoginCallback. Calls share no state, so requests may overlap and finish in any order.
 */
package com.weltaria.common.login;

import android.os.Handler;
import android.os.Looper;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The cloud-save manager the app registers for SyncInfoManager. It posts JSON to the cloud-save
 * server (the setting ServerUrl plus /cloudsave/login, /upload, /download), which answers
 * {"code":0,...} or {"code":n,"msg":"..."}; a network error is code -1. Requests go on the app's
 * thread pool, answers come on the main thread.
 */
public class SyncInfoManagerImp implements SyncInfoManager {

    private static final String TAG = "DBT-SyncInfo";
    /**
     * Reported for every failure that is not a server code: a connect or read error, an HTTP
     * status other than 200, JSON that cannot be parsed, or a reply without "code".
     */
    public static final int SYNC_FAILED_NETWORK = -1;

    @Override
    public void login(final ISyncInfoLoginCallback callback) {
        // Asks for the reply's uid field, so {"code":0,"uid":"u1"} gives onLoginSuccess("u1").
        post("/cloudsave/login", put(new JSONObject(), "deviceId", DevicesUtils.getDeviceId(false)), "uid", new ISyncInfoCallback() {
            @Override
            public void onSuccess(String uid) {
                callback.onLoginSuccess(uid);
            }

            @Override
            public void onFailed(int code, String msg) {
                callback.onLoginFailed(code, msg);
            }
        });
    }

    @Override
    public void uploadInfo(String uid, String data, ISyncInfoCallback callback) {
        // On success the callback gets whatever the reply holds under data, or "" when it holds
        // nothing there.
        post("/cloudsave/upload", put(put(new JSONObject(), "uid", uid), "data", data), "data", callback);
    }

    @Override
    public void downloadInfo(String uid, ISyncInfoCallback callback) {
        post("/cloudsave/download", put(new JSONObject(), "uid", uid), "data", callback);
    }

    /**
     * Wraps the checked JSONException so bodies can be built as nested expressions; every key
     * passed here is a constant.
     */
    private static JSONObject put(JSONObject json, String key, String value) {
        try {
            return json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Posts the body; on code 0 the callback gets the reply's field ("" when absent). */
    private static void post(final String path, final JSONObject body, final String field, final ISyncInfoCallback callback) {
        // Bound to the main looper rather than to the caller's looper, so the callback lands on
        // the main thread whichever thread called.
        final Handler main = new Handler(Looper.getMainLooper());
        UserApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                String url = ConstantReader.getAdsContantValueString("ServerUrl", "") + path;
                int code;
                String msg;
                JSONObject reply = null;
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    // Any status but 200 becomes an IOException, so it joins the network-failure
                    // path with code -1.
                    if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        throw new IOException("HTTP " + connection.getResponseCode());
                    }
                    try (InputStream in = connection.getInputStream()) {
                        reply = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    }
                    // A reply without a code counts as failed, so {"msg":"x"} yields code -1 and
                    // message "x".
                    code = reply.optInt("code", SYNC_FAILED_NETWORK);
                    msg = reply.optString("msg");
                } catch (IOException | JSONException e) {
                    code = SYNC_FAILED_NETWORK;
                    // The exception's text becomes the message the callback receives.
                    msg = String.valueOf(e);
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
                if (code != 0) {
                    DBTLogger.LogE(TAG, path + " 失败:" + code + " " + msg);
                }
                // These are copied into finals because the Runnable can only capture effectively
                // final locals, and code and msg are assigned in several branches.
                final int result = code;
                final String message = msg;
                final JSONObject answered = reply;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result == 0) {
                            // reply is non-null here because code 0 can only come from a parsed
                            // reply; a missing field gives "".
                            callback.onSuccess(answered.optString(field));
                        } else {
                            callback.onFailed(result, message);
                        }
                    }
                });
            }
        });
    }
}
