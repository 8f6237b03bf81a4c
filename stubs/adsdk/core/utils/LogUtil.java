/*
 * Stand-in for the ad SDK's log (part of the ad mediation SDK, an ad service that can't be had here):
 * the mediation's own log (dau.ads.utils.LogUtil) under this name.
 */
package adsdk.core.utils;

public class LogUtil extends dau.ads.utils.LogUtil {

    public static void LogD(String msg) {
        LogDByDebug(msg);
    }
}
