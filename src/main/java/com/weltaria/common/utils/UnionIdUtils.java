package com.weltaria.common.utils;

import android.content.Context;

import com.weltaria.common.ConstantReader;

/**
 * The ids the statistics report: the DBT id (the app key VALDARIXConfigure.initSDK stores), the
 * Umeng key (setting UmengAppKey) and the AppsFlyer values AppsFlyerCommon stores.
 */
public class UnionIdUtils {

    public static void setDbtId(Context ctx, String dbtId) {
        // A null id removes the stored one.
        SharedPreferencesUtil.getInstance().setString(ctx, "DBT_ID", dbtId);
    }

    public static String getDbtId(Context ctx) {
        // "" until setDbtId has stored an id.
        return SharedPreferencesUtil.getInstance().getString(ctx, "DBT_ID", "");
    }

    public static String getDBTUmengKey(Context ctx) {
        // Read from the settings, not the preferences file; ctx is not used.
        return ConstantReader.getAdsContantValueString("UmengAppKey", "");
    }

    public static String getAppsflyerId(Context ctx) {
        // These three give "" until AppsFlyerCommon has stored the values.
        return SharedPreferencesUtil.getInstance().getString(ctx, "APPSFLY_ID", "");
    }

    public static String getAppsflyerMedia(Context ctx) {
        return SharedPreferencesUtil.getInstance().getString(ctx, "AF_MEDIA_SOURCE", "");
    }

    public static String getAppsflyerCamp(Context ctx) {
        return SharedPreferencesUtil.getInstance().getString(ctx, "AF_CAMPAIGN", "");
    }
}
