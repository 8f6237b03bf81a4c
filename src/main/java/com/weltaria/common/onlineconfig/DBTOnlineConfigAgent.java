package com.weltaria.common.onlineconfig;

import android.content.Context;
import android.os.SystemClock;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * 在线参数. Fetched once per launch from the online-config server (the setting ServerUrl plus
 * /onlineconfig/params.json, a JSON object {"timeZone": "...", "params": {key: value}}), kept in the
 * preferences for the next launch, and read by key. The server's Date header gives the server time.
 */
public class DBTOnlineConfigAgent {

    private static final String TAG = "DBT-OnlineConfig";
    private static final String PATH = "/onlineconfig/params.json";
    private static final String KEPT_PARAMS = "dbt_online_config_params";
    private static DBTOnlineConfigAgent instance;
    /**
     * Only ever replaced whole, never changed in place, so a reader sees the old object or the new
     * one. Starts empty, so lookups before any load give "".
     */
    private volatile JSONObject params = new JSONObject();
    private volatile boolean initialized;
    private volatile boolean fetchedAtLaunch;
    private volatile long serverTime;
    private volatile long fetchedAt;
    private volatile String serverTimeZone;

    public static synchronized DBTOnlineConfigAgent instance() {
        if (instance == null) {
            instance = new DBTOnlineConfigAgent();
        }
        return instance;
    }

    public static boolean getInitialized() {
        return instance().initialized;
    }

    /** Loads the parameters kept from the last launch, then fetches new ones in the background. */
    public static void init(Context ctx) {
        DBTOnlineConfigAgent agent = instance();
        synchronized (agent) {
            // The flag is set under the lock before loading, so a second init returns at once.
            // getInitialized is true before the kept parameters or the fetch are in.
            if (agent.initialized) {
                return;
            }
            agent.initialized = true;
        }
        String kept = SharedPreferencesUtil.getInstance().getString(ctx, KEPT_PARAMS, null);
        // On the first launch nothing is kept, and parameters stay empty until the fetch succeeds.
        if (kept != null) {
            try {
                agent.params = new JSONObject(kept);
            } catch (JSONException e) {
                DBTLogger.LogE(TAG, "本地在线参数无效: " + e);
            }
        }
        agent.restartNewOnlineConfigImmediately();
    }

    /** The parameter's value, or "" when the server has not given it. */
    public static String getConfigParams(String key) {
        // Non-string values come back as text, e.g. 5 as "5" and true as "true".
        return instance().params.optString(key, "");
    }

    public boolean getHasFetchedNewConfigAtLaunch() {
        // False until a fetch succeeds in this process; a failed fetch leaves it false.
        return fetchedAtLaunch;
    }

    public void restartNewOnlineConfigImmediately() {
        UserApp.getThreadPool().execute(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        });
    }

    private void fetch() {
        String url = ConstantReader.getAdsContantValueString("ServerUrl", "") + PATH;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // No request method is set, so this is a GET.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            String body;
            try (InputStream in = connection.getInputStream()) {
                body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            JSONObject reply = new JSONObject(body);
            // Throws when "params" is missing or not an object. The whole reply is then rejected,
            // and the previous parameters stay.
            JSONObject newParams = reply.getJSONObject("params");
            // Set together under the lock, so getDynamicServerTime reads serverTime and fetchedAt
            // from the same fetch.
            synchronized (this) {
                params = newParams;
                serverTimeZone = reply.optString("timeZone", null);
                // 0 when the reply has no Date header, which leaves getDynamicServerTime at 0.
                serverTime = connection.getDate();
                // elapsedRealtime only moves forward and counts deep sleep, so changing the device
                // clock does not shift the server time.
                fetchedAt = SystemClock.elapsedRealtime();
                fetchedAtLaunch = true;
            }
            // Kept only after a successful fetch, so a failure leaves the last good copy for the
            // next launch.
            SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), KEPT_PARAMS, newParams.toString());
            DBTLogger.LogD(TAG, "在线参数: " + newParams);
        } catch (IOException | JSONException e) {
            DBTLogger.LogE(TAG, "获取在线参数失败 " + url + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /** The server's time now, from the time it gave at the last fetch; 0 before any fetch. */
    public static long getDynamicServerTime() {
        DBTOnlineConfigAgent agent = instance();
        synchronized (agent) {
            // Also 0 after a fetch whose reply had no Date header.
            if (agent.serverTime == 0) {
                return 0;
            }
            // For example, with serverTime 1,000,000,000,000 fetched at elapsed 50,000 and elapsed
            // now 110,000, this gives 1,000,000,060,000, i.e. 60 s later.
            return agent.serverTime + SystemClock.elapsedRealtime() - agent.fetchedAt;
        }
    }

    /** The server's time zone, such as "GMT+08:00"; null before any fetch. */
    public String getExactServerTimeZone() {
        return serverTimeZone;
    }
}
