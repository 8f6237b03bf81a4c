/*
 * Declares the analytics manager's calls: two ways to start the SDK, activity and app foreground
 * and background hooks, session length, and custom events with labels, counters, durations or
 * parameter maps. It also covers page and level tracking, purchases, error reports and a
 * process-kill call.
 */
package com.weltaria.common.managers;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;

/**
 * 友盟统计: events, pages, levels and sessions (com.weltaria.third.manager.UmengAnalyticManagerImp).
 */
public interface UmengAnalyticManager {

    void setDebugMode(boolean set);

    void initSDK(Context context, String umengId, String channel);

    /** The start that waits for consent: nothing starts in the EEA or without it. */
    void initSDK(Context context, ExecutorService threadPool);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void initSDKInGameAct(Activity activity);

    void setSessionContinueMillis(long continueMillis);

    void onAppEnterForeground(Context context);

    void onAppEnterBackground(Context context);

    void onEvent(Context context, String event_id);

    void onEvent(Context context, String event_id, String label);

    void onEvent(Context context, String event_id, HashMap<String, Object> params);

    void onEvent(Context context, String event_id, int counter);

    void onEvent(Context context, String event_id, String label, int counter);

    void onEventDuration(Context context, String event_id, String label, int duration_time);

    void onEventDuration(Context context, String event_id, int duration_time);

    /**
     * Unlike the map form of onEvent, this map holds string values and comes with a duration.
     */
    void onEventValue(Context context, String event_id, HashMap<String, String> params_kv, int duration_time);

    void onPageStart(String pageName);

    void onPageEnd(String pageName);

    void onLevelStart(String level);

    void onLevelFinish(String level);

    void onLevelFail(String level);

    void onBuyItem(String item, int amount, double price);

    void reportError(Context context, String error);

    void onKillProcess(Context context);

    /**
     * Takes and returns an Object-valued map, the type that the map form of onEvent accepts.
     */
    HashMap<String, Object> checkAndFilterBoolValue(HashMap<String, Object> params);
}
