/*
 * Routes analytics events to the SDK's managers. New events, given as a JSON string or a map,
 * become one JSONObject, which sendNewEvent merges with the stored user info and flattens into a
 * map and a Bundle before sending. The once-only variants share firstTime, a per-key preferences
 * flag that stays set for the install once set.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.common.newstatistic.utils.NDUtils;
import com.weltaria.third.manager.AppsFlyerCommon;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 统计: the game's and the SDK's events. Events (onEvent, with a label) go to Umeng. New events
 * (onNewEvent) carry the user info that NDStatisticHelper keeps and the time-zone offset, and go to
 * Umeng and Firebase; under the flag FLAG_SYNC_AF they go on to AppsFlyer as well.
 */
public class StatisticUtils {

    private static final String TAG = "DBT-StatisticUtils";
    /** A new event with this flag goes on to AppsFlyer too (VALDARIXConfigure.onNewEventSyncAF). */
    public static final int FLAG_SYNC_AF = 3;

    public static void onEvent(Context ctx, String eventId, String label, int count) {
        umeng().onEvent(ctx, eventId, label, count);
    }

    /** Sent once for each key space, event and label. */
    public static void onEventOnlyOnce(String eventId, String label, int keySpace) {
        // The key joins key space, event and label with underscores, so the same event and label
        // under another key space is sent again.
        if (firstTime("EventOnlyOnce_" + keySpace + "_" + eventId + "_" + label)) {
            onEvent(UserApp.curApp(), eventId, label, 1);
        }
    }

    public static void onEventDuration(String eventId, String label, int durationInMillis) {
        umeng().onEventDuration(UserApp.curApp(), eventId, label, durationInMillis);
    }

    public static void onNewEvent(String eventId) {
        // An empty map with no flags, so the event carries only the stored user info and the
        // time-zone offset.
        onNewEvent(eventId, new HashMap<String, Object>(), null);
    }

    public static void onNewEvent(String eventId, String jsonParams) {
        onNewEvent(eventId, jsonParams, null);
    }

    public static void onNewEvent(String eventId, String jsonParams, int[] flags) {
        JSONObject params = new JSONObject();
        if (!TextUtils.isEmpty(jsonParams)) {
            try {
                // A string that is not a JSON object is logged, and the event is still sent with
                // no values of its own.
                params = new JSONObject(jsonParams);
            } catch (JSONException e) {
                DBTLogger.LogE(TAG, "onNewEvent " + eventId + " 参数不是JSON: " + jsonParams);
            }
        }
        sendNewEvent(eventId, params, flags);
    }

    public static void onNewEvent(String eventId, Map<String, Object> params, int[] flags) {
        JSONObject json = new JSONObject();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                try {
                    // JSONObject.put throws for a NaN or infinite double; only that entry is
                    // logged and dropped, and the rest still go.
                    json.put(entry.getKey(), entry.getValue());
                } catch (JSONException e) {
                    DBTLogger.LogE(TAG, "onNewEvent " + eventId + ": " + e);
                }
            }
        }
        sendNewEvent(eventId, json, flags);
    }

    /** Sent once per install. */
    public static void onNewEventOnlyOnce(String eventId) {
        onNewEventOnlyOnce(eventId, null);
    }

    public static void onNewEventOnlyOnce(String eventId, String jsonParams) {
        // The flag is set before sending, so an event that fails later is still never sent again.
        if (firstTime("NewEventOnlyOnce_" + eventId)) {
            onNewEvent(eventId, jsonParams);
        }
    }

    public static void onNewEventDurationStart(String eventName) {
        EventTimeTracker.getInstance().setTrackTime(eventName, System.currentTimeMillis());
    }

    /** The new event, with the milliseconds since its start as _duration_ms; nothing without a start. */
    public static void onNewEventDurationEnd(String eventName) {
        // Ending leaves the start time in place, so a second end with no new start reports the
        // time since that same start.
        Long duration = EventTimeTracker.getInstance().getNowTimeDiffFromEvent(eventName);
        if (duration == null) {
            DBTLogger.LogD(TAG, "onNewEventDurationEnd " + eventName + " 没有开始时间");
            return;
        }
        Map<String, Object> params = new HashMap<>();
        params.put("_duration_ms", duration);
        onNewEvent(eventName, params, null);
    }

    private static void sendNewEvent(String eventId, JSONObject params, int[] flags) {
        Context ctx = UserApp.curApp();
        JSONObject event;
        try {
            // NDStatisticHelper's user info, under the event's own values
            event = new JSONObject(SharedPreferencesUtil.getInstance().getString(ctx, "ND_USER_INFO", "{}"));
            event.put("tz_offset", NDUtils.getTimezoneOffset(System.currentTimeMillis(), null));
            NDUtils.mergeJSONObject(params, event);
        } catch (JSONException e) {
            DBTLogger.LogE(TAG, "onNewEvent " + eventId + ": " + e);
            // On any JSON error, including stored user info that does not parse, the event goes
            // out with only its own values and no offset.
            event = params;
        }
        HashMap<String, Object> values = new HashMap<>();
        Bundle bundle = new Bundle();
        for (Iterator<String> keys = event.keys(); keys.hasNext(); ) {
            String key = keys.next();
            Object value = event.opt(key);
            values.put(key, value);
            // Integers and longs go into the Bundle as longs and other numbers as doubles;
            // strings, booleans, nested JSON and JSONObject.NULL go in as their text, so true
            // becomes "true", while values keeps the original objects.
            if (value instanceof Integer || value instanceof Long) {
                bundle.putLong(key, ((Number) value).longValue());
            } else if (value instanceof Number) {
                bundle.putDouble(key, ((Number) value).doubleValue());
            } else {
                bundle.putString(key, String.valueOf(value));
            }
        }
        DBTLogger.LogD(TAG, "onNewEvent " + eventId + " " + values);
        if (hasFlag(flags, FLAG_SYNC_AF)) {
            // The copy keeps AppsFlyer's map apart from values, which the Umeng call further down
            // changes in place.
            AppsFlyerCommon.getInstance().onEvent(ctx, eventId, new HashMap<>(values));
        }
        DBTClient.getManager(FirebaseManager.class).onEventBundle(eventId, bundle);
        // Umeng turns the Boolean values into strings in place
        umeng().onEvent(ctx, eventId, values);
    }

    private static boolean hasFlag(int[] flags, int flag) {
        // A null flags array, as passed by the shorter overloads, means no flags.
        if (flags != null) {
            for (int f : flags) {
                if (f == flag) {
                    return true;
                }
            }
        }
        return false;
    }

    /** True the first time for the key; marks it. */
    private static synchronized boolean firstTime(String key) {
        // Synchronized so that two threads checking the same key cannot both find it unset; the
        // flag is written with apply, so it is in memory before the method returns.
        Context ctx = UserApp.curApp();
        if (SharedPreferencesUtil.getInstance().getBoolean(ctx, key, false)) {
            return false;
        }
        SharedPreferencesUtil.getInstance().setBoolean(ctx, key, true);
        return true;
    }

    private static UmengAnalyticManager umeng() {
        return DBTClient.getManager(UmengAnalyticManager.class);
    }
}
