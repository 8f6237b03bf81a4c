package com.weltaria.common.utils;

import android.util.Log;

import com.weltaria.common.Constant;

/**
 * The SDK's log: LogD prints only while the log switch (Constant.DEBUGMODE) is on; errors and the
 * PublicLog calls, which trace the SDK's public API, always print.
 */
public class DBTLogger {

    private static final String TAG = "DBT-SDK";

    public static boolean isShowLog() {
        return Constant.DEBUGMODE;
    }

    public static void LogD(String msg) {
        LogD(TAG, msg);
    }

    public static void LogD(String tag, String msg) {
        // The caller builds the message even while the switch is off.
        if (isShowLog()) {
            // String.valueOf lets a null message print as "null".
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void LogE(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void PublicLogD(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void PublicLogE(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
