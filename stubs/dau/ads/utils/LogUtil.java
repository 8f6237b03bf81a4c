/*
 * Stand-in for the ad mediation SDK's log (an ad service that can't be had here): debug lines go to
 * the Android log under one tag. The SDK's on-screen log view is not made.
 */
package dau.ads.utils;

import android.content.Context;
import android.util.Log;

public class LogUtil {

    private static final String TAG = "DAU-AdsSdk";

    public static void LogDByDebug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    /** The SDK's on-screen log for a debug build; this stand-in shows none. */
    public static void setLogView(Context context) {
        LogDByDebug("setLogView: no on-screen log in the stand-in");
    }
}
