/*
 * A process-wide holder: the Application and app type sit in static fields, while mainAct lives on
 * the single eagerly created instance. The remaining static methods pass their calls on to
 * ChannelUtil, UnionIdUtils and DBTLogger.
 */
package com.weltaria.common;

import android.app.Activity;
import android.app.Application;

import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.UnionIdUtils;

/**
 * Holds the Application given at start-up, the main Activity and the app type. UserApp reads the
 * same Application from here.
 */
public class UserAppHelper {

    private static final String TAG = "DBT-UserAppHelper";
    private static final UserAppHelper instance = new UserAppHelper();
    private static Application curApp;
    private static AppType appType;
    private Activity mainAct;

    public static UserAppHelper getInstance() {
        return instance;
    }

    /**
     * init writes the static field, so curApp() returns null and getUmengAppKey passes null until
     * it has run. A second call replaces the earlier Application.
     */
    public void init(Application app) {
        curApp = app;
    }

    public static Application curApp() {
        return curApp;
    }

    /**
     * The Activity is held until it is replaced. ThirdLoginOffHelper.doLogOff falls back to it
     * when UserApp reports no top Activity.
     */
    public void setMainAct(Activity act) {
        mainAct = act;
    }

    public Activity getMainAct() {
        return mainAct;
    }

    public static void setAppType(AppType type) {
        appType = type;
    }

    public static AppType getAppType() {
        return appType;
    }

    public static String getAppChannel() {
        return ChannelUtil.instance().getAppChannel();
    }

    public static String getUmengAppKey() {
        return UnionIdUtils.getDBTUmengKey(curApp);
    }

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }

    /**
     * Logs under this class's own TAG, while LogD takes the caller's tag.
     */
    public static void LogE(String msg) {
        DBTLogger.LogE(TAG, msg);
    }
}
