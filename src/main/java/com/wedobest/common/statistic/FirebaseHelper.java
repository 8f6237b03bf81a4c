package com.wedobest.common.statistic;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.UserApp;
import com.weltaria.common.utils.DBTLogger;

/**
 * Firebase 用户属性.
 */
public class FirebaseHelper {

    private static final String TAG = "DBT-Friebase";

    public static void setUserProperty(String name, String value) {
        FirebaseAnalytics.getInstance(UserApp.curApp()).setUserProperty(name, value);
        DBTLogger.LogD(TAG, "setUserProperty " + name + "=" + value);
    }
}
