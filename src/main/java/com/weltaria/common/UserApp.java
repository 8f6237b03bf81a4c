package com.weltaria.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;

import com.weltaria.common.login.DBTLoginManager;
import com.weltaria.common.login.SyncInfoManager;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTNotificationManager;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.UmengAnalyticManager;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.third.manager.AppsFlyerManager;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's state for the SDK: the Application (kept by UserAppHelper), the top Activity (its
 * resume and pause also go to Umeng's sessions), the interstitial allow flag, a shared thread
 * pool, and the init steps VALDARIXConfigure runs.
 */
public class UserApp {

    private static final String TAG = "DBT-UserApp";
    private static final UserApp instance = new UserApp();
    private static final ExecutorService threadPool = Executors.newCachedThreadPool();
    // CommonUtil.setAllowShowInter writes this same flag.
    private static volatile boolean allowShowInter = true;
    private static Activity topAct;
    private boolean initSDKResult;

    public static UserApp getInstance() {
        return instance;
    }

    public static Application curApp() {
        return UserAppHelper.curApp();
    }

    public static void LogD(String tag, String msg) {
        DBTLogger.LogD(tag, msg);
    }

    /** True for a debuggable build. */
    public static boolean isDebugVersion() {
        Application app = curApp();
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static ExecutorService getThreadPool() {
        return threadPool;
    }

    public static void setAllowShowInter(boolean allow) {
        allowShowInter = allow;
    }

    public static boolean isAllowShowInter() {
        return allowShowInter;
    }

    public static String getAppChannel() {
        return ChannelUtil.instance().getAppChannel();
    }

    public static String getAppChannelStatic() {
        return ChannelUtil.instance().getChannelLocal();
    }

    public static String getUmengChannel() {
        return ChannelUtil.instance().getUmengChannel();
    }

    /** 审核模式: 1 while the setting DesignMode turns review mode on. */
    public static int getDesignMode(Context ctx) {
        return ConstantReader.getAdsContantValueInt("DesignMode", 0);
    }

    public static String getIMEI() {
        return DevicesUtils.getIMEI();
    }

    public static void setSharePrefParamBooleanValue(String key, boolean value) {
        SharedPreferencesUtil.getInstance().setBoolean(curApp(), key, value);
    }

    /** The Activity last resumed. */
    public static Activity getTopAct() {
        return topAct;
    }

    public static void initPayInStartAct(Context ctx) {
        DBTLogger.LogD(TAG, "initPayInStartAct");
        PayManagerTemplate.getInstance().initInStartAct(ctx);
    }

    public static void initPayinit(Activity act) {
        DBTLogger.LogD(TAG, "initPayinit");
        PayManagerTemplate.getInstance().init(act);
    }

    public static void initMainGameAct(Activity act) {
        DBTLogger.LogD(TAG, "initMainGameAct:" + act.getClass().getName());
        PayManagerTemplate.getInstance().setContext(act);
    }

    /** Keeps the Application, registers DBTClient's managers, follows the top Activity and starts the online parameters. */
    public void initUserApp(Application app) {
        UserAppHelper.getInstance().init(app);
        DBTClient.registerManager(UmengAnalyticManager.class, "com.weltaria.third.manager.UmengAnalyticManagerImp");
        DBTClient.registerManager(FirebaseManager.class, "com.weltaria.third.manager.FirebaseManagerImp");
        DBTClient.registerManager(PrivacyManager.class, "com.lorlatra.common.dbtprivacy.ui.PrivacyManagerImp");
        DBTClient.registerManager(NewGDPRManager.class, "com.weltaria.common.managers.NewGDPRManagerImp");
        DBTClient.registerManager(GDPRManager.class, "com.weltaria.common.managers.NewGDPRManagerImp");
        DBTClient.registerManager(PermissionRequestManager.class, "com.weltaria.common.managers.PermissionRequestManagerImp");
        DBTClient.registerManager(DBTLoginManager.class, "com.weltaria.common.login.DBTLoginManagerImp");
        DBTClient.registerManager(SyncInfoManager.class, "com.weltaria.common.login.SyncInfoManagerImp");
        DBTClient.registerManager(DBTNotificationManager.class, "com.weltaria.common.managers.DBTNotificationManagerImp");
        DBTClient.registerManager(BuglyManager.class, "com.weltaria.common.managers.BuglyManagerImp");
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topAct = activity;
                DBTClient.getManager(UmengAnalyticManager.class).onResume(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (topAct == activity) {
                    topAct = null;
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
                DBTClient.getManager(UmengAnalyticManager.class).onPause(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
        DBTOnlineConfigAgent.init(app);
    }

    public void setInitSDKResult(boolean result) {
        initSDKResult = result;
        DBTLogger.LogD(TAG, "setInitSDKResult:" + result);
    }

    /** 隐私同意后的初始化: Umeng, which starts only with consent and outside the EEA, and AppsFlyer */
    public void initAfterPrivacy(Activity act) {
        DBTLogger.LogD(TAG, "initAfterPrivacy, initSDKResult:" + initSDKResult);
        DBTClient.getManager(UmengAnalyticManager.class).initSDK(act, threadPool);
        AppsFlyerManager.initSDK(act.getApplication(), false);
    }
}
