package com.valdarix.api.utils;

import android.util.Log;

import com.weltaria.common.utils.DBTLogger;

/**
 * The ad API's log, on the SDK's log switch (DBTLogger).
 */
public class Logger {

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }

    public static void LogW(String tag, String msg) {
        // Warnings are written only while the SDK's log switch is on.
        if (DBTLogger.isShowLog()) {
            // A null msg is logged as the text "null".
            Log.w(tag, String.valueOf(msg));
        }
    }
}
