package com.wedobest.common.statistic;

import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 新统计的用户信息: the game's user id and the ids fetched at run time, kept in the preferences
 * (ND_USER_INFO, a JSON object) that StatisticUtils sends with every new event.
 */
public class NDStatisticHelper {

    private static final String TAG = "DBT-NDStatistic";
    private static final String USER_INFO = "ND_USER_INFO";

    /** The game's user, from now on. */
    public static synchronized void flushCurrentUserInfo(String uid) {
        JSONObject info = userInfo();
        put(info, "uid", uid);
        DBTLogger.LogD(TAG, "flushCurrentUserInfo:" + info);
    }

    /**
     * Keeps the id; one that differs from the id kept is uploaded at once, as a new event named
     * after it, under the flag given (StatisticUtils' flags).
     */
    public static void notifyIdFetchedAndUploadIfNecessary(String idName, String idValue, int flag) {
        synchronized (NDStatisticHelper.class) {
            JSONObject info = userInfo();
            if (TextUtils.equals(info.optString(idName, null), idValue)) {
                DBTLogger.LogD(TAG, idName + "已经上报过");
                return;
            }
            put(info, idName, idValue);
        }
        StatisticUtils.onNewEvent(idName, new HashMap<String, Object>(), new int[]{flag});
    }

    private static JSONObject userInfo() {
        String kept = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), USER_INFO, "{}");
        try {
            return new JSONObject(kept);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private static void put(JSONObject info, String key, String value) {
        try {
            info.put(key, value);
        } catch (JSONException e) {
            DBTLogger.LogE(TAG, "put " + key + ": " + e);
        }
        SharedPreferencesUtil.getInstance().setString(UserApp.curApp(), USER_INFO, info.toString());
    }
}
