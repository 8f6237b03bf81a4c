/*
 * Stand-in for the AppsFlyer SDK's AFLogger: only the log levels that AppsFlyerLib.setLogLevel takes.
 */
package com.appsflyer;

public class AFLogger {

    public enum LogLevel {
        NONE, ERROR, WARNING, INFO, DEBUG, VERBOSE
    }
}
