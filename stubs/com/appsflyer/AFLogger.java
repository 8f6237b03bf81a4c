/*
 * Stand-in for the AppsFlyer SDK's AFLogger: only the log level that the app gives AppsFlyerLib.setLogLevel.
 */
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        /**
         * Only VERBOSE here; AppsFlyer's LogLevel has more levels.
         */
        VERBOSE
    }
}
