package com.valdarix.api.utils;

import android.content.Context;
import android.net.Uri;
import android.util.DisplayMetrics;

import com.weltaria.common.ConstantReader;
import com.weltaria.common.utils.DevicesUtils;

/**
 * Builds the ad API's URLs (config, ads, tracking) on the ad server named by the setting
 * ServerUrl, with the app's and the device's parameters.
 */
public class RequestUtil {
    private static final String TAG = "API RequestUtil";
    private String commonParams;

    /** Package, language and screen size, sent with every config and ad request. */
    public void initParams(Context ctx) {
        // Built once and cached. Language and screen size stay as they were at the first call
        // until initParams runs again.
        commonParams = "pkg=" + Uri.encode(ctx.getPackageName())
                + "&lang=" + DevicesUtils.getCurrentLanguage(ctx)
                + "&sw=" + getDeviceSceenWidth(ctx)
                + "&sh=" + getDeviceSceenHeight(ctx);
    }

    public String getConfigURL(Context ctx, String positionType, int apiID, String imgSize, String adType) {
        return getApiURL(ctx, "/dbtapi/config", positionType, apiID, imgSize, adType);
    }

    public String getURL(Context ctx, String positionType, int apiID, String imgSize, String adType) {
        return getApiURL(ctx, "/dbtapi/ad", positionType, apiID, imgSize, adType);
    }

    private String getApiURL(Context ctx, String path, String positionType, int apiID, String imgSize, String adType) {
        // Built on first use, so getURL works without an earlier initParams call.
        if (commonParams == null) {
            initParams(ctx);
        }
        // For example, path /dbtapi/ad, positionType banner, apiId 3, imgSize 640x100 and adType
        // image give
        // <server>/dbtapi/ad?positionType=banner&apiId=3&imgSize=640x100&adType=image&pkg=...
        String url = getServerUrl() + path + "?positionType=" + Uri.encode(positionType) + "&apiId=" + apiID
                + "&imgSize=" + Uri.encode(imgSize) + "&adType=" + Uri.encode(adType) + "&" + commonParams;
        Logger.LogD(TAG, "url : " + url);
        return url;
    }

    /** The ad server's own tracking of an event (Track_request and the like) for one position. */
    public static String getDobestTrackURL(Context ctx, String positionType, String event, int apiID) {
        // Unlike the ad URLs, this carries only the package, without language or screen size.
        return getServerUrl() + "/dbtapi/track?event=" + Uri.encode(event) + "&positionType=" + Uri.encode(positionType)
                + "&apiId=" + apiID + "&pkg=" + Uri.encode(ctx.getPackageName());
    }

    private static String getServerUrl() {
        return ConstantReader.getValue("ServerUrl");
    }

    public static int getDeviceSceenWidth(Context ctx) {
        // widthPixels and heightPixels follow the current orientation, so they swap on rotation.
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getDeviceSceenHeight(Context ctx) {
        DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }
}
