package com.weltaria.ad;

import android.content.Context;

import com.weltaria.common.utils.StatisticUtils;

import java.util.HashMap;

/**
 * 广告统计: the steps of an ad the game asks for, as new events (StatisticUtils) with the ad type,
 * the game's place and the ad's name: asked for (all), allowed by the mediation (select), shown,
 * and asked for without a network (nonet) or with a network that reaches no server
 * (nonet_permission).
 */
public class AdsAnalytics {

    public static void EventAdsAnalyticsAll(Context ctx, AdsManagerTemplate.ADSTYPE type, String game, String name) {
        event("ads_all", type, game, name);
    }

    public static void EventAdsAnalyticsSelect(Context ctx, AdsManagerTemplate.ADSTYPE type, String game, String name) {
        event("ads_select", type, game, name);
    }

    public static void EventAdsAnalyticsShow(Context ctx, AdsManagerTemplate.ADSTYPE type, String game, String name) {
        event("ads_show", type, game, name);
    }

    public static void EventAdsAnalyticsNoNet(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
        event("ads_nonet", type, game, null);
    }

    public static void EventAdsAnalyticsNoNetPermission(Context ctx, AdsManagerTemplate.ADSTYPE type, String game) {
        event("ads_nonet_permission", type, game, null);
    }

    private static void event(String eventId, AdsManagerTemplate.ADSTYPE type, String game, String name) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("type", type.name().toLowerCase());
        params.put("game", game == null ? "" : game);
        params.put("name", name == null ? "" : name);
        StatisticUtils.onNewEvent(eventId, params, null);
    }
}
