/*
 * Static entry points that a game calls for analytics, consent, permissions, payments, login,
 * sharing and server time. Most methods log their entry and then hand off to a manager fetched
 * from DBTClient or to a helper singleton. The class keeps a little shared state: the latest
 * PermissionHelper, an optional privacy listener, the login configuration and a one-shot flag for
 * the confirm page. Call order matters: initSDK sets up the application-wide helpers, and
 * initMainAct stores the main activity that initPayInGameFirstSceneLoadEnd uses later.
 * requestPermissions runs the privacy dialog and then the permission prompt, and loginInit must
 * run before login or switchLogin. Host activities must forward onActivityResult and
 * requestPermissionsResult so the pay, login and permission flows get their results.
 */
package com.valdarix.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.valdarix.common.pay.ExitDelegate;
import com.valdarix.common.utils.AFInfoUtils;
import com.weltaria.ad.PayManagerTemplate;
import com.weltaria.common.AppType;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.Constant;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.PrivacyDialogResultDelegate;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.account.listener.LoginOffListener;
import com.weltaria.common.eligibleage.EligibleAgeHelper;
import com.weltaria.common.helper.ThirdLoginOffHelper;
import com.weltaria.common.login.DBTLoginManager;
import com.weltaria.common.login.ISyncInfoCallback;
import com.weltaria.common.login.ISyncInfoLoginCallback;
import com.weltaria.common.login.LoginConfigBean;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.SyncInfoManager;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.DBTNotificationManager;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.NewGDPRDelegate;
import com.weltaria.common.managers.NewGDPRManager;
import com.weltaria.common.managers.PermissionRequestManager;
import com.weltaria.common.managers.PrivacyDelegate;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.PrivacyV2Manager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.permission.PermissionHelper;
import com.weltaria.common.permission.PermissionInterface;
import com.weltaria.common.permission.Permissions;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.sensitiveword.SensitiveWordUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.RegisterActivityHandler;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.StatisticUtils;
import com.weltaria.common.utils.TypeUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.common.utils.UserFeedbackUtils;
import com.weltaria.pay.PayManagerCom;
import com.wedobest.banhao.BanhaoAPI;
import com.wedobest.common.statistic.NDStatisticHelper;
import com.wedobest.feedback.FeedbackAPI;

import java.lang.reflect.Method;
import java.util.Iterator;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Has only static members, so nothing here needs an instance and every caller shares the same
 * fields.
 */
public class VALDARIXConfigure {

    private final static String TAG = VALDARIXConfigure.class.getSimpleName();
    /**
     * Holds the helper from the latest requestPermissions run that reached the prompt, so
     * requestPermissionsResult can route the system callback to it. It is null until such a run
     * happens, and each new run replaces it.
     */
    private static PermissionHelper mPermissionHelper;

    /**
     * Optional listener that hears userAssent when the user accepts the privacy dialog in either
     * dialog path; while it is null, acceptance is simply not reported.
     */
    private static PrivacyDialogResultDelegate resultDelegate;

    /**
     * Built by loginInit and passed to login and switchLogin; it stays null until loginInit has
     * run.
     */
    private static LoginConfigBean loginConfigBean;

    /**
     * One-shot guard for the confirm page in the PrivacyV2Manager path. The first completion sets
     * it to true, nothing shown resets it, and so later completions in the same process are
     * ignored.
     */
    private static boolean enterGame;


    /* -----------------数据统计----------------- */

    public static void onDuration(String eventId, String eventLabel, int durationInMillis) {
        DBTLogger.PublicLogD("DBT_SDK onDuration:" + eventId);
        StatisticUtils.onEventDuration(eventId, eventLabel, durationInMillis);
    }

    public static void onEvent(String eventId, String eventLabel, int map) {
        DBTLogger.PublicLogD("DBT_SDK onEvent:" + eventId);
        // Only this event method also passes the current application to StatisticUtils; the others
        // pass just the id, label and value.
        StatisticUtils.onEvent(UserApp.curApp(), eventId, eventLabel, map);
    }

    public static void onEventOnlyOnce(String eventId, String eventLabel, int map) {
        DBTLogger.PublicLogD("DBT_SDK onEventOnlyOnce:" + eventId);
        StatisticUtils.onEventOnlyOnce(eventId, eventLabel, map);
    }

    public static void flushCurrentUserInfo(String uid) {
        DBTLogger.PublicLogD("DBT_SDK flushCurrentUserInfo");
        NDStatisticHelper.flushCurrentUserInfo(uid);
    }

    public static void onNewEvent(String eventId) {
        DBTLogger.PublicLogD("DBT_SDK onNewEvent:" + eventId);
        StatisticUtils.onNewEvent(eventId);
    }

    public static void onNewEvent(String eventId, String jsonParams) {
        DBTLogger.PublicLogD("DBT_SDK onNewEvent:" + eventId + " json:" + jsonParams);
        StatisticUtils.onNewEvent(eventId, jsonParams);
    }

    public static void onNewEventOnlyOnce(String eventId) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventOnlyOnce:" + eventId);
        StatisticUtils.onNewEventOnlyOnce(eventId);
    }

    public static void onNewEventOnlyOnce(String eventId, String jsonParams) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventOnlyOnce:" + eventId + " json:" + jsonParams);
        StatisticUtils.onNewEventOnlyOnce(eventId, jsonParams);
    }

    public static void onNewEventSyncAF(String eventId, String jsonParams) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventSyncAF:" + eventId + " json:" + jsonParams);
        // Matches the two-argument onNewEvent except for the extra int array handed to
        // StatisticUtils.
        StatisticUtils.onNewEvent(eventId, jsonParams, new int[]{3});
    }


    public static void onNewEventDurationStart(String eventName) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventDurationStart:" + eventName);
        StatisticUtils.onNewEventDurationStart(eventName);
    }

    public static void onNewEventDurationEnd(String eventName) {
        DBTLogger.PublicLogD("DBT_SDK onNewEventDurationEnd:" + eventName);
        StatisticUtils.onNewEventDurationEnd(eventName);
    }

    public static String getGameBanhaoCode() {
        DBTLogger.PublicLogD("DBT_SDK getGameBanhaoCode");
        return BanhaoAPI.getBanhaoCode();
    }

    public static String getGameBanhaoString() {
        DBTLogger.PublicLogD("DBT_SDK getGameBanhaoString");
        return BanhaoAPI.getBanhaoString();
    }

    /**
     * Joins the matched words with commas, in the set's iteration order, or returns an empty
     * string when there are none. For example, {"foo","bar"} builds "foo,bar," and the final
     * substring drops the trailing comma to give "foo,bar".
     */
    public static String checkSensitiveWord(String txt) {
        DBTLogger.PublicLogD("DBT_SDK checkSensitiveWord");
        Set<String> badWords = SensitiveWordUtil.getSensitiveWord(txt);
        // This early return also protects the substring below, which would throw on an empty
        // buffer because length minus one would be -1.
        if (badWords == null || badWords.isEmpty()) {
            return "";
        }
        StringBuffer sb = new StringBuffer();
        Iterator<String> _it = badWords.iterator();
        String _one = null;
        while (_it.hasNext()) {
            _one = _it.next();
            sb.append(_one);
            sb.append(",");
        }
        String retStr = sb.toString();
        retStr = retStr.substring(0, retStr.length() - 1);
        return retStr;
    }

    public static void loginUpUserData(String uid, String data, ISyncInfoCallback callback) {
        // Upload and download go through the same SyncInfoManager, and results arrive only through
        // the callback.
        DBTClient.getManager(SyncInfoManager.class).uploadInfo(uid, data, callback);
    }

    public static void loginGetUserData(String uid, ISyncInfoCallback callback) {
        DBTClient.getManager(SyncInfoManager.class).downloadInfo(uid, callback);
    }

    public static void login(ISyncInfoLoginCallback callback) {
        DBTLogger.PublicLogD("DBT_SDK login");
        DBTClient.getManager(SyncInfoManager.class).login(callback);
    }

    public static boolean isLocationInEea() {
        DBTLogger.PublicLogD("DBT_SDK isLocationInEea");
        boolean ret = DBTClient.getManager(NewGDPRManager.class).locationInEeaOrUnknown();
        DBTLogger.PublicLogD("isLocationInEea:" + ret);
        return ret;
    }

    /**
     * 遵循GDPR法规，游戏开屏页中显示GDPR协议框
     */
    public static void showGDPRDialogInLuncher(Activity act, NewGDPRDelegate gdprDelegate) {
        DBTLogger.PublicLogD("DBT_SDK showGDPRDialogInLuncher");
        // The allow-show-inter flag is cleared here, as it is in several other entry points in
        // this class that open a dialog, page or purchase flow.
        CommonUtil.setAllowShowInter(false);
        DBTClient.getManager(NewGDPRManager.class).showGDPRInLauncher(act, gdprDelegate);
    }

    /**
     * 游戏内的GDPR协议框
     */
    public static void showGDPRDialogInGame(Activity act, NewGDPRDelegate gdprDelegate) {
        DBTLogger.PublicLogD("DBT_SDK showGDPRDialogInGame");
        CommonUtil.setAllowShowInter(false);
        DBTClient.getManager(NewGDPRManager.class).showGDPRInApp(act, 0, "", gdprDelegate);
    }

    private static void initFirebase(final Context context) {
        // Called only from initSDK, after UserApp has been initialised.
        DBTClient.getManager(FirebaseManager.class).init(context);
    }

    public static void initPayInStartAct(Context act) {
        UserApp.initPayInStartAct(act);
    }

    public static void initPayInGameFirstSceneLoadEnd(Activity activity) {
        DBTLogger.PublicLogD("DBT_SDK initPayInGameFirstSceneLoadEnd");
        CommonUtil.setAllowShowInter(false);
        // The permission check runs first. Pay initialisation follows only when the
        // PermissionInGameRequest constant is false, which is its default. It uses the main
        // activity stored by initMainAct, not the activity passed in, so initMainAct must already
        // have run.
        DBTClient.getManager(PermissionRequestManager.class).checkRequestPermission(activity);
        boolean inGameRequest = ConstantReader.getAdsContantValueBool("PermissionInGameRequest", false);
        if (!inGameRequest) {
            PayManagerTemplate.getInstance().initInGameFirstSceneLoadEnd(UserAppHelper.getInstance().getMainAct());
        }
    }

    public static void initMainAct(Activity act) {
        DBTLogger.PublicLogD("DBT_SDK initMainAct");
        // The local channel is read before the main activity is stored and the pay and game setup
        // run; BaseActivityHelper.initGameStatic comes last.
        ChannelUtil.instance().getChannelLocal();
        // initPayInGameFirstSceneLoadEnd later hands this stored activity to the pay template.
        UserAppHelper.getInstance().setMainAct(act);
        UserApp.initPayinit(act);
        UserApp.initMainGameAct(act);
        DBTLogger.PublicLogD("initMainAct");
        BaseActivityHelper.initGameStatic(act);
    }

    public static void registerActivity(Activity act) {
        // The activity's class name is read for the log, so act must not be null.
        DBTLogger.PublicLogD("DBT_SDK registerActivity:" + act.getClass().getName());
        RegisterActivityHandler.getInstance().registerActivity(act);
    }

    //*******************************  支付 *************************************

    public static String getProductInfoStatic(String pid) {
        return PayManagerTemplate.getProductInfoStatic(pid);
    }

    public static void loadProductInfo(String pid) {
        PayManagerTemplate.loadProductInfoStatic(pid);
    }

    public static void notifyProductResult(String pid) {
        DBTLogger.PublicLogD("DBT_SDK notifyProductResult:" + pid);
        PayManagerTemplate.buySuccessCallBackFormUserStatic(pid);
    }

    public static void notifyFixProductResult(String pid, String tprice, String desc) {
        DBTLogger.PublicLogD("DBT_SDK notifyFixProductResult");
        PayManagerTemplate.fixOrderResultByPlatStatic(pid, tprice, desc);
    }

    public static void buyProduct(final String inPid, String extraInfo, PayManagerCom.NewOrderInfoCallback callback) {
        DBTLogger.PublicLogD("DBT_SDK buyProduct:" + inPid);
        CommonUtil.setAllowShowInter(false);
        // The new order's outcome comes back only through the callback.
        PayManagerTemplate.newOrderInfoByGameStatic(inPid, extraInfo, callback);
    }

    public static void getFailedOrders(PayManagerCom.GetFailedOrdersByPlatCallback callback) {
        DBTLogger.PublicLogD("DBT_SDK getFailedOrders");
        PayManagerTemplate.getFailedOrdersByPlatStatic(callback);
    }

    public static void getFixOrders(PayManagerCom.GetFixOrdersByPlatCallback callback) {
        DBTLogger.PublicLogD("DBT_SDK getFixOrders");
        PayManagerTemplate.getFixOrdersByPlatStatic(callback);
    }

    public static void exit(Activity act, ExitDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK exit");
        // When the pay template handles exit itself, the delegate is not called; otherwise the
        // game's own exit UI is shown through delegate.showExit.
        if (PayManagerTemplate.getInstance().supportExit()) {
            PayManagerTemplate.getInstance().exit(act);
        } else {
            delegate.showExit();
        }

    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.PublicLogD("DBT_SDK onActivityResult");
        // The pay template and the login manager both receive every result, whatever its request
        // code.
        PayManagerTemplate.getInstance().onActivityResult(requestCode, resultCode, data);
        DBTClient.getManager(DBTLoginManager.class).onActivityResult(requestCode, resultCode, data);
    }

    public static void setPayActivity(Activity act) {
        DBTLogger.PublicLogD("DBT_SDK setPayActivity");
        PayManagerTemplate.getInstance().setContext(act);
    }

    public static void setAFChannel(String afChannel) {
        DBTLogger.PublicLogD("DBT_SDK setAFChannel:" + afChannel);
        AFInfoUtils.getInstance().setAfChannel(afChannel);
    }

    public static void setAFUid(String afUid) {
        DBTLogger.PublicLogD("DBT_SDK setAFUid:" + afUid);
        AFInfoUtils.getInstance().setAfUid(afUid);
    }

    public static void setLogEnabled(boolean isDebug) {
        DBTLogger.PublicLogD("DBT_SDK setLogEnabled:" + isDebug);
        // Writes the static Constant.DEBUGMODE flag directly, and nothing in this class sets it
        // back.
        Constant.DEBUGMODE = isDebug;
    }


    public static void share(Context mainAct, String title, String message) {
        String _url = getShareUrl();
        // The share URL goes on its own line after the message, so "Play now" becomes "Play now\n"
        // followed by the URL.
        BaseActivityHelper.shareAppBySys(mainAct, title, message + "\n" + _url, "");
    }

    public static void share(Context mainAct, String title, String message, String localImgUrl) {
        String _url = getShareUrl();
        BaseActivityHelper.shareImageBySys(mainAct, title, message + "\n" + _url, "", localImgUrl);
    }

    /**
     * A non-empty online ShareUrl value is used as it is. Otherwise the URL is a store page for
     * this package: the Play store link when the app channel contains "google" or the local
     * channel contains the second literal, and the other store link in every other case.
     */
    private static String getShareUrl() {
        String _url = DBTOnlineConfigAgent.getConfigParams("ShareUrl");
        if (TextUtils.isEmpty(_url)) {
            String googleChannel = UserAppHelper.getAppChannel();
            String localChannel = UserApp.getAppChannelStatic();
            if (googleChannel.contains("google") || localChannel.contains("oppo_foreign")) {
                _url = "https://play.google.com/store/apps/details?id=" + UserApp.curApp().getPackageName();
            } else {
                _url = "http://sj.qq.com/myapp/detail.htm?apkName=" + UserApp.curApp().getPackageName();
            }
        }
        return _url;
    }

    // 获取游戏渠道
    public static String getChannel(Context context) {
        DBTLogger.PublicLogD("DBT_SDK getChannel");
        return UserApp.getUmengChannel();
    }


    /**
     * Maps the stored AF_STATUS string. A missing or empty value gives -1, "Organic" in any letter
     * case gives 0, and any other value, such as "Non-organic", gives 1.
     */
    public static int getOrganicInstall() {
        DBTLogger.PublicLogD("DBT_SDK getOrganicInstall");
        DBTLogger.LogD("游戏调用获取getOrganicInstallStatic");
        String afStatus = SharedPreferencesUtil.getInstance().getString(UserApp.curApp(), "AF_STATUS", "");
        if (TextUtils.isEmpty(afStatus)) {
            return -1;
        }
        return afStatus.equalsIgnoreCase("Organic") ? 0 : 1;
    }

    /**
     * 未成年保护等级
     */
    public static int getUnderAgeLimitLevelStatic() {
        DBTLogger.PublicLogD("DBT_SDK getUnderAgeLimitLevelStatic");
        int underAgeLimitLevel = 0;
        // The level stays 0 whenever the under-age icon is hidden, so EligibleAgeHelper is asked
        // only when isShowUnderAgeIconStatic allows it.
        if (isShowUnderAgeIconStatic()) {
            underAgeLimitLevel = EligibleAgeHelper.getUnderAgeLimitLevelStatic();
        }
        DBTLogger.LogD(TAG, "getUnderAgeLimitLevelStatic---level:" + underAgeLimitLevel);
        return underAgeLimitLevel;
    }


    /**
     * 显示未成年人保护入口icon，配置值控制，且使用中文界面
     */
    public static boolean isShowUnderAgeIconStatic() {
        DBTLogger.PublicLogD("DBT_SDK isShowUnderAgeIconStatic");
        boolean b = false;
        // Returns true only when the AppLocation constant is 0 (its default) and the device
        // language reads "cn"; in that case the ShowUnderAgeIcon constant decides, and it defaults
        // to true. Any other location value or language gives false.
        int appLoactionType = ConstantReader.getAdsContantValueInt("AppLocation", 0);
        if (appLoactionType == 0) {
            String curLocal = DevicesUtils.getCurrentLanguage(UserApp.curApp());
            if ("cn".equalsIgnoreCase(curLocal)) {
                b = ConstantReader.getAdsContantValueBool("ShowUnderAgeIcon", true);
            }
        }
        DBTLogger.LogD(TAG, "isShowUnderAgeIconStatic:" + b);
        return b;
    }

    /**
     * 实名认证--跳转至参考年龄弹框
     */
    public static void showEligibleAgeAlertStatic() {
        DBTLogger.PublicLogD("DBT_SDK showEligibleAgeAlertStatic");
        CommonUtil.setAllowShowInter(false);
        // The alert opens on the current top activity, not on an activity passed in by the caller.
        EligibleAgeHelper.showEligibleAgeAlert(UserApp.getTopAct());
        int target = UserAppHelper.curApp().getApplicationInfo().targetSdkVersion;
    }

    //注销成功后调用此方法
    public static void doAccountLoginOffSuccessStatic() {
        DBTLogger.LogD(TAG, "游戏调用 doLoginOffSuccessStatic 注销成功 ");
        ThirdLoginOffHelper.getInstance().doLogOffSuccess();
    }

    //调用注销账户服务
    public static void doAccountLoginOffStatic(LoginOffListener loginOffListener) {
        DBTLogger.LogD(TAG, "游戏调用 doLoginOffStatic 注销 ");
        // Starts the log-off through ThirdLoginOffHelper and reports the outcome to the listener;
        // doAccountLoginOffSuccessStatic is the separate call that tells the helper it succeeded.
        ThirdLoginOffHelper.getInstance().doLogOff(loginOffListener);
    }

    /**
     * 展现用户反馈页面
     */
    public static void showFeedback(Context act) {
        DBTLogger.PublicLogD("DBT_SDK showFeedback");
        FeedbackAPI.showFeedback(act);
    }

    public static void goEvaluate(final Activity mainAct) {
        DBTLogger.PublicLogD("DBT_SDK goEvaluate");
        // In-app review runs only when the local CommentType constant (default 0) and the online
        // CommentType value (default 1) both equal 1. For example, local 1 with no online value
        // takes the review path, while local 0 always shows the comment page.
        int commentType = DBTConstantReader.getAdsContantValueInt("CommentType", 0);
        int commentTypeOnline = TypeUtil.ObjectToIntDef(BaseActivityHelper.getOnlineConfigParams("CommentType"), 1);
        DBTLogger.LogD(TAG, "commentType:" + commentType + ",commentTypeOnline:" + commentTypeOnline);
        if (commentType == 1 && commentTypeOnline == 1) {
            // The review call is posted to mainAct's UI thread, so goEvaluate returns before it
            // runs.
            mainAct.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The review class is looked up by name at run time and its static
                        // no-argument method is invoked with a null target, so this code compiles
                        // without that class. A missing class or method, or an exception inside
                        // it, ends in the catch, which only logs.
                        Class<?> clsM = Class.forName("com.weltaria.third.manager.DBTInAppReview");
                        Method action = clsM.getMethod("reviewToGooglePlay");
                        action.invoke(null);
                    } catch (Exception e) {
                        e.printStackTrace();
                        DBTLogger.LogD("游戏调用inAppReviewStatic应用内评价报错：" + e.getMessage());
                    }
                }
            });
        } else {
            UserFeedbackUtils.showComment(mainAct);
        }
    }

    /**
     * Shifts the dynamic server time by the server's UTC offset. For example, "GMT+08:00" gives 8
     * hours and adds 28,800,000 ms, and "-05:30" gives 5.5 hours and subtracts 19,800,000 ms. A
     * null zone or a zero time returns 0, and so does a zone string without the pattern, because
     * the time is zeroed.
     */
    public static long getServerTimeByServerTimeZoneStatic() {
        long serverTime = DBTOnlineConfigAgent.getDynamicServerTime();
        String serverTimeZone = DBTOnlineConfigAgent.instance().getExactServerTimeZone();
        UserApp.LogD(TAG, "serverTime:" + serverTime + ",serverTimeZone:" + serverTimeZone);
        long serverTimeResult = 0;
        String serverTimeZoneResult = "+00:00";
        float gapHour = 0;
        if (serverTimeZone != null && serverTime != 0) {
            // Only a sign followed by two-digit hours, a colon and two-digit minutes matches, so
            // "+8:00" is rejected while the "+08:00" inside "GMT+08:00" is found.
            Pattern pattern = Pattern.compile("(\\+|-)\\d{2}:\\d{2}");
            Matcher matcher = pattern.matcher(serverTimeZone);
            if (matcher.find()) {
                serverTimeZoneResult = matcher.group();
                UserApp.LogD(TAG, "serverTimeZone:" + serverTimeZoneResult);
            } else {
                serverTime = 0;
            }
            serverTimeResult = serverTime;
        }
        // The "+00:00" default keeps these fixed-position substrings valid when nothing matched:
        // index 0 is the sign, indexes 1 and 2 are the hours, and the minutes start at index 4,
        // after the colon.
        String simbol = serverTimeZoneResult.substring(0, 1);
        int hour = TypeUtil.ObjectToIntDef(serverTimeZoneResult.substring(1, 3), 0);
        int minute = TypeUtil.ObjectToIntDef(serverTimeZoneResult.substring(4), 0);
        // Minutes become a fraction of an hour, so ":45" adds 0.75; the float is turned back into
        // whole milliseconds only after scaling by 3,600,000.
        gapHour = hour + (float) minute / 60;
        UserApp.LogD(TAG, "serverTimeZone:" + serverTimeZoneResult + ",gapHour:" + gapHour);
        if ("+".equals(simbol))
            serverTimeResult += (long) (gapHour * 60 * 60 * 1000);
        else if ("-".equals(simbol))
            serverTimeResult -= (long) (gapHour * 60 * 60 * 1000);
        DBTLogger.LogD(TAG, "getServerTimeByServerTimeZoneStatic---serverTime:" + serverTimeResult);
        return serverTimeResult;
    }

    /**
     * 获取当前动态检测到的服务器时间
     * @return 返回动态检测的当前时间
     */
    public static long getServerTimeStatic() {
        return CommonUtil.getServerTime();
    }

    //************************************** 参数相关 *****************************************

    public static String getOnlineConfigParams(final String paramKey) {
        DBTLogger.PublicLogD("DBT_SDK getOnlineConfigParams:" + paramKey);
        String value = "";
        // An exception from the config agent is swallowed and gives an empty string; otherwise the
        // agent's own return value passes through unchanged.
        try {
            value = DBTOnlineConfigAgent.getConfigParams(paramKey);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void overrideUserInfo(final Activity act) {
        DBTClient.getManager(DBTLoginManager.class).overrideUserInfo(act);
    }

    public static int getABChannelId() {
        DBTLogger.PublicLogD("DBT_SDK getABChannelId");
        return ChannelUtil.instance().getAppChannelId();
    }

    //*********************** sdk初始化相关 **********************************

    public static void jumpLeisureSubject() {
        DBTLogger.PublicLogD("DBT_SDK jumpLeisureSubject");
        CommonUtil.setAllowShowInter(false);
        PayManagerTemplate.getInstance().jumpLeisureSubject();
    }

    public static void jumpToUserAgreementView(Activity act) {
        DBTLogger.PublicLogD("DBT_SDK jumpToUserAgreementView");
        CommonUtil.setAllowShowInter(false);
        PrivacyHelper.gotoTermsServiceStatic(act);
    }

    public static void jumpToPrivacyPolicyView(Activity act) {
        DBTLogger.PublicLogD("DBT_SDK jumpToPrivacyPolicyView");
        CommonUtil.setAllowShowInter(false);
        PrivacyHelper.gotoPrivacyPolicyStatic(act);
    }

    public static void showDelayNotification(String tip) {
        DBTClient.getManager(DBTNotificationManager.class).showDelayNotify(tip);
    }

    public static void clearLocalNotification(String tip) {
        DBTClient.getManager(DBTNotificationManager.class).cancelCurNotify(tip);
    }

    public static void setPrivacyDialogListener(PrivacyDialogResultDelegate resultDelegate) {
        DBTLogger.PublicLogD("DBT_SDK setPrivacyDialogListener");
        VALDARIXConfigure.resultDelegate = resultDelegate;
    }

    /**
     * Shows the privacy dialog and then decides whether to ask for runtime permissions; the
     * useAppCommonInfoPage constant (default false) picks PrivacyV2Manager over PrivacyManager.
     * Status 0 exits the process. The other paths call the delegate and UserApp.initAfterPrivacy,
     * except a repeated confirm-page completion, which enterGame ignores.
     */
    public static void requestPermissions(final Activity act, final PermissionResultDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK requestPermissions");
        boolean mPrivacyUserCommonInfoEnable = ConstantReader.getAdsContantValueBool("useAppCommonInfoPage", false);
        if (mPrivacyUserCommonInfoEnable) {
            DBTClient.getManager(PrivacyV2Manager.class).showPrivacy(act, new PrivacyDelegate() {
                @Override
                public void onComplete(int status, String msg) {
                    DBTLogger.LogD(TAG, "隐私政策协议弹框完成,code:" + status + ",msg:" + msg);
                    if (status == 0) {
                        DBTLogger.LogD(TAG, "隐私政策协议弹框，用户选择不同意，退出游戏");
                        System.exit(0);
                    } else {
                        // Statuses -1 and 11 send the user to the confirm page instead of the
                        // permission prompt. Its first completion reports failure to the delegate,
                        // since no permissions were requested, and then continues startup.
                        if (status == -1 || status == 11) {
                            //时长后弹窗控制时
                            UserApp.LogD(TAG, "时长后弹窗控制时");
                            DBTClient.getManager(PrivacyV2Manager.class).enterConfirmPage(act, new PrivacyDelegate() {
                                @Override
                                public void onComplete(int status, String msg) {
                                    if (!enterGame) {
                                        DBTLogger.LogD(TAG, "onComplete：" + msg);
                                        delegate.requestPermissionsFail();
                                        UserApp.getInstance().initAfterPrivacy(act);
                                        enterGame = true;
                                    }

                                }
                            });
                        } else {
                            // Any other status counts as acceptance, and the listener, if one is
                            // set, is told before the permission decision is made.
                            if (null != resultDelegate) {
                                resultDelegate.userAssent();
                            }
                            DBTLogger.LogD(TAG, "隐私政策协议弹框，用户选择同意，进行授权提示。");
                            // OnlinePermissionLimitDays decides whether the prompt appears here.
                            // An empty value skips it and reports success, and so does a parsed
                            // value of 0 or more. A negative or unparsable value leaves time at -1
                            // and falls through to the prompt: "3" skips it, while "-1" and "abc"
                            // both prompt.
                            String delayTime = DBTOnlineConfigAgent.getConfigParams("OnlinePermissionLimitDays");
                            int time = -1;
                            if (TextUtils.isEmpty(delayTime)) {
                                DBTLogger.LogD(TAG, "未配置权限时间限制，开屏页不申请权限");
                                delegate.requestPermissionsSuccess();
                                UserApp.getInstance().initAfterPrivacy(act);
                                return;
                            } else {
                                try {
                                    time = Integer.parseInt(delayTime);
                                    DBTLogger.LogD(TAG, "获取到在线参数配置的延时时长delayTime：" + time);
                                } catch (Exception e) {
                                    DBTLogger.LogE(TAG, "在线参数配置异常：" + delayTime);
                                    e.printStackTrace();
                                }
                            }
                            if (time >= 0) {
                                DBTLogger.LogD(TAG, "已配置权限时间限制大于-1，开屏页不申请权限...>" + time);
                                delegate.requestPermissionsSuccess();
                                UserApp.getInstance().initAfterPrivacy(act);
                                return;
                            }
                            // Request code 1000 links the system result back to this helper. The
                            // host must forward that result to requestPermissionsResult, or the
                            // helper never sees it.
                            mPermissionHelper = new PermissionHelper(act, new PermissionInterface() {
                                @Override
                                public String[] getPermissions() {
                                    return Permissions.getPermissions();
                                }

                                @Override
                                public int getPermissionsRequestCode() {
                                    return 1000;
                                }

                                @Override
                                public void requestPermissionsSuccess() {
                                    DBTLogger.LogD(TAG, "权限申请成功，获得用户授权");
                                    delegate.requestPermissionsSuccess();
                                    UserApp.getInstance().initAfterPrivacy(act);
                                }

                                @Override
                                public void requestPermissionsFail() {
                                    DBTLogger.LogD(TAG, "协议申请成功，用户没有授权");
                                    delegate.requestPermissionsFail();
                                    UserApp.getInstance().initAfterPrivacy(act);
                                    // Only a denial resets PrivacyV2Manager's permission
                                    // frequency-control start time; a grant leaves it unchanged.
                                    DBTClient.getManager(PrivacyV2Manager.class).resetPermissionFrequencyControlStartTime();
                                }
                            });
                            mPermissionHelper.requestPermissions();
                        }
                    }
                }
            });
        } else {
            DBTClient.getManager(PrivacyManager.class).showPrivacy(act, new PrivacyDelegate() {
                @Override
                public void onComplete(int status, String msg) {
                    DBTLogger.LogD(TAG, "隐私政策协议弹框完成,code:" + status + ",msg:" + msg);
                    if (status == 0) {
                        DBTLogger.LogD(TAG, "隐私政策协议弹框，用户选择不同意，退出游戏");
                        System.exit(0);
                    } else {
                        // In the PrivacyManager path only -1 skips the prompt, and it goes
                        // straight on with a failure report instead of opening a confirm page.
                        if (status == -1) {
                            UserApp.LogD(TAG, "隐私政策协议弹框，用户选择不同意，直接进入游戏，不进行授权提示。");
                            delegate.requestPermissionsFail();
                            UserApp.getInstance().initAfterPrivacy(act);
                        } else {
                            if (null != resultDelegate) {
                                resultDelegate.userAssent();
                            }
                            DBTLogger.LogD(TAG, "隐私政策协议弹框，用户选择同意，进行授权提示。");
                            String delayTime = DBTOnlineConfigAgent.getConfigParams("OnlinePermissionLimitDays");
                            int time = -1;
                            if (TextUtils.isEmpty(delayTime)) {
                                DBTLogger.LogD(TAG, "未配置权限时间限制，开屏页不申请权限");
                                delegate.requestPermissionsSuccess();
                                UserApp.getInstance().initAfterPrivacy(act);
                                return;
                            } else {
                                try {
                                    time = Integer.parseInt(delayTime);
                                    DBTLogger.LogD(TAG, "获取到在线参数配置的延时时长delayTime：" + time);
                                } catch (Exception e) {
                                    DBTLogger.LogE(TAG, "在线参数配置异常：" + delayTime);
                                    e.printStackTrace();
                                }
                            }
                            if (time >= 0) {
                                DBTLogger.LogD(TAG, "已配置权限时间限制大于-1，开屏页不申请权限...>" + time);
                                delegate.requestPermissionsSuccess();
                                UserApp.getInstance().initAfterPrivacy(act);
                                return;
                            }
                            // Same prompt setup as in the PrivacyV2Manager path; only the manager
                            // whose frequency-control time is reset on denial differs.
                            mPermissionHelper = new PermissionHelper(act, new PermissionInterface() {
                                @Override
                                public String[] getPermissions() {
                                    return Permissions.getPermissions();
                                }

                                @Override
                                public int getPermissionsRequestCode() {
                                    return 1000;
                                }

                                @Override
                                public void requestPermissionsSuccess() {
                                    DBTLogger.LogD(TAG, "权限申请成功，获得用户授权");
                                    delegate.requestPermissionsSuccess();
                                    UserApp.getInstance().initAfterPrivacy(act);
                                }

                                @Override
                                public void requestPermissionsFail() {
                                    DBTLogger.LogD(TAG, "协议申请成功，用户没有授权");
                                    delegate.requestPermissionsFail();
                                    UserApp.getInstance().initAfterPrivacy(act);
                                    DBTClient.getManager(PrivacyManager.class).resetPermissionFrequencyControlStartTime();
                                }
                            });
                            mPermissionHelper.requestPermissions();
                        }
                    }
                }
            });
        }
    }

    public static void requestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DBTLogger.PublicLogD("DBT_SDK requestPermissionsResult");
        // The stored helper gets the result only after a prompt has been created in this process;
        // PermissionRequestManager receives every result either way.
        if (mPermissionHelper != null) {
            mPermissionHelper.requestPermissionsResult(requestCode, permissions, grantResults);
        }
        DBTClient.getManager(PermissionRequestManager.class).onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Overload whose delegate only logs the outcome, for callers that do not need the result.
     */
    private static void requestPermissions(final Activity activity) {
        requestPermissions(activity, new PermissionResultDelegate() {
            @Override
            public void requestPermissionsSuccess() {
                DBTLogger.PublicLogD("DBT_SDK requestPermissionsSuccess");
            }

            @Override
            public void requestPermissionsFail() {
                DBTLogger.PublicLogD("DBT_SDK requestPermissionsFail");
            }
        });
    }

    public static void initSDK(Application app, String appKey) {
        // The app type is set to SDK before any check, so even a rejected call changes it. After
        // the application and key are checked, UserAppHelper is initialised before the id and the
        // GameID preference are written. Then UserApp is initialised and marked as done, and
        // Firebase starts last.
        UserAppHelper.setAppType(AppType.SDK);
        if (app == null) {
            Log.e(TAG, "Application is empty");
            return;
        }
        if (!(app instanceof Application)) {
            Log.e(TAG, "app is not Application");
            return;
        }
        // A null or empty key stops initialisation after the app type is set, with only an error
        // log.
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "AppKey is empty");
            return;
        }
        UserAppHelper.getInstance().init(app);
        UnionIdUtils.setDbtId(app, appKey);
        SharedPreferencesUtil.getInstance().setString(app, "GameID", "9999");

        UserApp.getInstance().initUserApp(app);
        UserApp.getInstance().setInitSDKResult(true);

        initFirebase(app);

        DBTLogger.PublicLogE("DBT_SDK init SDK_Version：2.0.6, Appkey：" + appKey + ", AppPackageName：" + app.getPackageName() + ", AppChannel：" + UserApp.getUmengChannel());
    }

    //************************************ 用户登录 ***************************************
    public static UserInfo getUserInfo(final Activity act) {
        DBTLogger.PublicLogD("DBT_SDK getUserInfo");
        return DBTClient.getManager(DBTLoginManager.class).getUserInfo();
    }

    public static void loginInit() {
        DBTLogger.PublicLogD("DBT_SDK loginInit");
        // Every call builds a new bean that replaces the earlier one.
        loginConfigBean = new LoginConfigBean();

        String qqAppId = DBTConstantReader.getValue("qqAppId");
        String qqAppKey = DBTConstantReader.getValue("qqAppKey");
        String wetChatAppId = DBTConstantReader.getValue("wxAppId");
        String wetChatAppKey = DBTConstantReader.getValue("wxAppSecret");
        LoginConfigBean.PlatformConfigBean qqConfig = null;
        // A platform is configured only when both of its values are non-empty (qqAppId and
        // qqAppKey here, wxAppId and wxAppSecret below); otherwise it is left unset and a log line
        // notes it.
        if (!TextUtils.isEmpty(qqAppId) && !TextUtils.isEmpty(qqAppKey)) {
            qqConfig = new LoginConfigBean.PlatformConfigBean(qqAppId, qqAppKey);
            loginConfigBean.setQq(qqConfig);
        } else {
            DBTLogger.LogD(TAG, "DBT登录，QQ参数没有配置");
        }
        LoginConfigBean.PlatformConfigBean wetChatConfig = null;
        if (!TextUtils.isEmpty(wetChatAppId) && !TextUtils.isEmpty(wetChatAppKey)) {
            wetChatConfig = new LoginConfigBean.PlatformConfigBean(wetChatAppId, wetChatAppKey);
            loginConfigBean.setWx(wetChatConfig);
        } else {
            DBTLogger.LogD(TAG, "DBT登录，微信参数没有配置");
        }
        // The login manager is initialised after the bean is built, whether or not any platform
        // was configured.
        DBTClient.getManager(DBTLoginManager.class).init();
    }

    public static void login(Activity act, LoginDelegate delegate) {
        DBTLogger.PublicLogD("DBT_SDK login");
        // Passes the bean built by loginInit, which is null if loginInit has not run.
        DBTClient.getManager(DBTLoginManager.class).login(act, loginConfigBean, delegate);
    }

    public static void switchLogin(Activity act, LoginDelegate delegate) {
        // Uses the same bean as login, with the same dependency on loginInit.
        DBTClient.getManager(DBTLoginManager.class).switchLogin(act, loginConfigBean, delegate);
    }

}
