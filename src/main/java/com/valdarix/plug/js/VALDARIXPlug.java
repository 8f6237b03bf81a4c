/*
 * Connects a Cocos JavaScript game to native Android services. The script side calls these static
 * methods to read configuration, log analytics events, show ads, buy products and log in. Native
 * code calls the callback methods to push results back. Outgoing requests are forwarded to
 * VALDARIXConfigure, VALDARIXAds, VALDARIXPay or VALDARIXLogin, and most methods that touch the UI
 * first check the stored activity and then hop onto its UI thread. Results return through
 * sendMessageToJS, which builds a script call and evaluates it on the game thread. setGameActivity
 * has to run first, or every method guarded by isEmpty silently does nothing.
 */
package com.valdarix.plug.js;

import android.app.Activity;
import android.content.Intent;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.common.VALDARIXConfigure;
import com.valdarix.common.pay.ExitDelegate;
import com.google.gson.Gson;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.NewGDPRDelegate;
import com.weltaria.common.utils.DBTLogger;

import java.util.HashMap;

public class VALDARIXPlug {

    /**
     * Shared by every method that needs an activity. Only setGameActivity replaces it, so a
     * finished activity stays stored until a new one is set; that is why isEmpty also checks
     * isFinishing.
     */
    private static Activity gameActivity;
    private static String TAG = "VALDARIXPlug";
    private static Object lock = new Object();

    /**
     * Stores the activity that all later UI work and activity-bound calls use; calling it again
     * replaces the previous activity for every method.
     */
    public static void setGameActivity(Activity activity){
        VALDARIXPlug.gameActivity = activity;
    }

    public static Activity getGameActivity(){
        return gameActivity;
    }

    public static int getABChannelId() {
        UserApp.LogD(TAG, "getABChannelId");
        return VALDARIXConfigure.getABChannelId();
    }

    public static String getAppChannel() {
        UserApp.LogD(TAG, "getAppChannel");
        return VALDARIXConfigure.getChannel(UserApp.curApp());
    }

    public static String getGameBanhao(){
        return VALDARIXConfigure.getGameBanhaoString();
    }

    public static int getUnderAgeLimitLevelStatic() {
        return VALDARIXConfigure.getUnderAgeLimitLevelStatic();
    }

    public static void showEligibleAgeAlertStatic() {
        VALDARIXConfigure.showEligibleAgeAlertStatic();
    }

    /**
     * Returns true for a null or finishing activity and logs it. Callers treat true as "drop the
     * request": nothing is queued or retried later.
     */
    private static boolean isEmpty(Activity activity){
        if (activity == null || activity.isFinishing()){
            UserApp.LogD(TAG, "Activity为空");
            return true;
        }
        return false;
    }

    public static void flushCurrentUserInfo(String strUserInfo){
        UserApp.LogD(TAG, "flushCurrentUserInfo:" + strUserInfo);
        VALDARIXConfigure.flushCurrentUserInfo(strUserInfo);
    }

    /**
     * Returns whatever VALDARIXConfigure gives for the word; the result is also written to the
     * debug log.
     */
    public static String checkSensitiveWord(String word){
        UserApp.LogD(TAG, "checkSensitiveWord:" + word);
        UserApp.LogD(TAG, "checkSensitiveWord result:" + VALDARIXConfigure.checkSensitiveWord(word));
        return VALDARIXConfigure.checkSensitiveWord(word);
    }

    /**
     * Reads one online configuration value by key and logs both the key and the value it returns.
     */
    public static String getOnlineParamByKey(String key){
        UserApp.LogD(TAG, "getOnlineParamByKey:" + key);
        UserApp.LogD(TAG, "getOnlineParamByKey result:" + VALDARIXConfigure.getOnlineConfigParams(key));
        return VALDARIXConfigure.getOnlineConfigParams(key);
    }

    public static int getOrganicInstall() {
        UserApp.LogD(TAG, "getOrganicInstall result:" + VALDARIXConfigure.getOrganicInstall());
        return VALDARIXConfigure.getOrganicInstall();
    }

    /**
     * Reads the EEA flag once into a local, so the logged value and the returned value are the
     * same.
     */
    public static boolean isLocationInEea(){
        boolean isIn = VALDARIXConfigure.isLocationInEea();
        UserApp.LogD(TAG, "isLocationInEea:" + isIn);
        return isIn;
    }

    public static void jumpLeisureSubject(){
        VALDARIXConfigure.jumpLeisureSubject();
    }
    /**
     * Unlike the ad methods, this runs on the calling thread rather than being posted to the UI
     * thread; only the activity check guards it.
     */
    public static void jumpToPrivacyPolicyView(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        VALDARIXConfigure.jumpToPrivacyPolicyView(activity);
    }
    public static void jumpToUserAgreementView(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        VALDARIXConfigure.jumpToUserAgreementView(activity);
    }

    /**
     * The script side passes seconds, and the value is multiplied by 1000 before forwarding; for
     * example 90 becomes 90000. Inputs above 2147483 seconds overflow int.
     */
    public static void onDuration(final String eventId, final String eventLabel, final int durationOnSecond){
        VALDARIXConfigure.onDuration(eventId, eventLabel, durationOnSecond * 1000);
    }
    public static void onEvent(final String eventId, final String eventLabel, final int count){
        VALDARIXConfigure.onEvent(eventId, eventLabel, count);
    }
    public static void onEventOnlyOnce(final String eventId, final String eventLabel, final int keySpace){
        VALDARIXConfigure.onEventOnlyOnce(eventId, eventLabel, keySpace);
    }

    public static void onNewEvent(String eventName){
        VALDARIXConfigure.onNewEvent(eventName);
    }

    public static void onNewEvent(String eventName, String jsonString){
        VALDARIXConfigure.onNewEvent(eventName, jsonString);
    }

    public static void onNewEventOnlyOnce(String eventName){
        VALDARIXConfigure.onNewEventOnlyOnce(eventName);
    }

    public static void onNewEventOnlyOnce(String eventName, String jsonString){
        VALDARIXConfigure.onNewEventOnlyOnce(eventName, jsonString);
    }

    public static void onNewEventDurationStart(String eventName){
        VALDARIXConfigure.onNewEventDurationStart(eventName);
    }

    public static void onNewEventDurationEnd(String eventName){
        VALDARIXConfigure.onNewEventDurationEnd(eventName);
    }

    /**
     * The host activity should forward its own onActivityResult here. Both VALDARIXConfigure and
     * VALDARIXAds receive every result, in that order.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data){
        VALDARIXConfigure.onActivityResult(requestCode, resultCode, data);
        VALDARIXAds.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Only VALDARIXConfigure receives permission results; the ad side is not told.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults){
        VALDARIXConfigure.requestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Serializes the map with Gson; a map holding code=0 becomes {"code":0}.
     */
    private static String getJsonString(HashMap<String, Object> hahMap){
        Gson gson = new Gson();
        return gson.toJson(hahMap);
    }

    /**
     * Builds a script call: the function name goes inside double quotes and json is inserted raw.
     * The name must not contain a double quote, and json must be a valid script expression. For
     * example, ("onPayResultCallback", {"code":0}) yields window._jsNativeCallback &&
     * window._jsNativeCallback("onPayResultCallback", {"code":0}). The && guard makes the call a
     * no-op while no handler is registered on window.
     */
    public static void sendMessageToJS(final String function, final String json){
        DBTLogger.LogD(TAG, "sendMessageToJS func:" + function + " json:" + json);
        final String script = String.format("window._jsNativeCallback && window._jsNativeCallback(\"%s\", %s)", function, json);
        // Posts evaluation to the game thread, where the script engine runs, whichever thread the
        // native callback arrived on.
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }

    /**
     * Each flag selects whether one ad format is set up. If no usable activity is stored, the
     * whole initialization is skipped without notice.
     */
    public static void initVALDARIX(final boolean adSplash, final boolean adBanner, final boolean adInterAd, final boolean adVideo, final boolean adNative){
        final Activity act = getGameActivity();
        if (isEmpty(act)){
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Main activity setup and registration come before pay and ad setup, and the ad
                // manager starts requesting ads only after VALDARIXAds has been initialized with the
                // chosen formats.
                VALDARIXConfigure.initMainAct(act);
                VALDARIXConfigure.registerActivity(act);
                VALDARIXConfigure.initPayInGameFirstSceneLoadEnd(act);
                VALDARIXAds.getInstance().initAds(act, adSplash, adBanner, adInterAd, adVideo, adNative);
                DbtAdSdkManager.getInstance().startRquestAds(act);
            }
        });
    }

    /**
     * Posts the request to the UI thread, so it returns before any ad appears; isVideoReady can be
     * checked first.
     */
    public static void playVideoAds(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().playVideoAds();
            }
        });
    }
    /**
     * Answers on the calling thread with no activity check, unlike the show methods.
     */
    public static boolean isVideoReady(){
        return VALDARIXAds.getInstance().isVideoReady();
    }
    /**
     * The gravity value is passed to VALDARIXAds unchanged and only after the activity check.
     */
    public static void showBanner(final int gravity){
        UserApp.LogD(TAG, "展示Banenr广告：" + gravity);
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().showBanner(gravity);
            }
        });
    }
    public static void hideBanner(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().hideBanner();
            }
        });
    }
    /**
     * Uses the source "game", which is also the only source isInterstitialReady checks.
     */
    public static void showInters(){
        showInters("game");
    }
    public static void showInters(final String source){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        // The source string is captured as final so the UI-thread runnable can forward it.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().showInters(source);
            }
        });;
    }
    /**
     * Readiness is checked for the "game" source only, so it does not reflect other sources passed
     * to showInters(String).
     */
    public static boolean isInterstitialReady(){
        return VALDARIXAds.getInstance().isInterstitialReady("game");
    }
    /**
     * Delegates with 0, which reaches the same native-ad display as any other value.
     */
    public static void showNativeAd(){
        showNativeAd(0);
    }
    /**
     * The s argument is not used.
     */
    public static void showNativeAd(int s){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().showNativeAd();
            }
        });
    }
    public static void removeNativeAd(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXAds.getInstance().removeNativeAd();
            }
        });

    }
    /**
     * Forwarded directly on the calling thread, without an activity check.
     */
    public static void setTimeInterval(int interval){
        VALDARIXAds.getInstance().setTimeInterval(interval);
    }

    /**
     * The consent dialog's result is only written to the debug log; nothing is sent back to the
     * script side.
     */
    public static void showGDPRDialogInGame(){
        UserApp.LogD(TAG, "showGDPRDialogInGame");
        getGameActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXConfigure.showGDPRDialogInGame(getGameActivity(), new NewGDPRDelegate() {
                    @Override
                    public void onComplete(int code, int requestCode, String msg) {
                        UserApp.LogD(TAG, "code:" + code + " requestCode:" + requestCode + " msg:" + msg);
                    }
                });
            }
        });

    }
    /**
     * Posts the purchase to the UI thread and returns at once; the script side learns outcomes
     * only when native code invokes a callback such as onPayResultCallback.
     */
    public static void buyProduct(final String key, final String ext){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXPay.getInstance().buyProduct(key, ext);
            }
        });
    }
    /**
     * Passes the order id to VALDARIXPay on the UI thread; onNotifyResultCallback is the
     * script-side channel for notify results.
     */
    public static void notifyProductResult(final String orderId){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXPay.getInstance().notifyProductResult(orderId);
            }
        });
    }
    /**
     * Starts a lookup of failed orders; results reach the script side through
     * getFailedOrdersByPlatCallback when native code calls it.
     */
    public static void getFailedOrders(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXPay.getInstance().getFailedOrders();
            }
        });
    }
    /**
     * Each callback method from here on forwards its JSON string with its own method name as the
     * function argument, so the script handler has to switch on these exact names.
     */
    public static void getFailedOrdersByPlatCallback(String jsonString){
        sendMessageToJS("getFailedOrdersByPlatCallback", jsonString);
    }
    public static void onPayResultCallback(String jsonString){
        sendMessageToJS("onPayResultCallback", jsonString);
    }
    public static void onNotifyResultCallback(String jsonString){
        sendMessageToJS("onNotifyResultCallback", jsonString);
    }
    /**
     * Runs on the calling thread and passes the stored activity to the login service as is.
     */
    public static void login(){
        VALDARIXLogin.getInstance().dbtLogin(getGameActivity());
    }
    public static void switchLogin(){
        VALDARIXLogin.getInstance().switchLogin(getGameActivity());
    }
    public static void overrideUserInfo(){
        VALDARIXLogin.getInstance().overrideUserInfo(getGameActivity());
    }
    /**
     * Returns the user info synchronously as a string from the login service.
     */
    public static String getLoginUserInfo(){
        return VALDARIXLogin.getInstance().getUserInfo(getGameActivity());
    }
    public static void onLoginSuccessCallback(String jsonString){
        sendMessageToJS("onLoginSuccessCallback", jsonString);
    }
    public static void onLoginFaildCallback(String jsonString){
        sendMessageToJS("onLoginFaildCallback", jsonString);
    }
    public static void onSwitchLoginSuccessCallback(String jsonString){
        sendMessageToJS("onSwitchLoginSuccessCallback", jsonString);
    }
    public static void onSwitchLoginFaildCallback(String jsonString){
        sendMessageToJS("onSwitchLoginFaildCallback", jsonString);
    }

    /**
     * Returns the same channel as getAppChannel but skips the debug log line.
     */
    public static String getChannel() {
        return VALDARIXConfigure.getChannel(UserApp.curApp());
    }

    /**
     * The interstitial, native, splash, video and banner callbacks below all follow the same
     * pattern of forwarding JSON under their own method name.
     */
    public static void onInterstitialShowCallback(String jsonString){
        sendMessageToJS("onInterstitialShowCallback", jsonString);
    }

    public static void onInterstitialClickCallback(String jsonString){
        sendMessageToJS("onInterstitialClickCallback", jsonString);
    }

    public static void onInterstitialCloseCallback(String jsonString){
        sendMessageToJS("onInterstitialCloseCallback", jsonString);
    }

    public static void onShowNativeAdCallback(String jsonString){
        sendMessageToJS("onShowNativeAdCallback", jsonString);
    }

    public static void onClickNativeAdCallback(String jsonString){
        sendMessageToJS("onClickNativeAdCallback", jsonString);
    }

    public static void onReceiveNativeAdSuccessCallback(String jsonString){
        sendMessageToJS("onReceiveNativeAdSuccessCallback", jsonString);
    }

    public static void onReceiveNativeAdFailedCallback(String jsonString){
        sendMessageToJS("onReceiveNativeAdFailedCallback", jsonString);
    }

    public static void onNativeAdVisibleCallback(String jsonString){
        sendMessageToJS("onNativeAdVisibleCallback", jsonString);
    }

    public static void onNativeAdCloseCallback(String jsonString){
        sendMessageToJS("onNativeAdCloseCallback", jsonString);
    }

    public static void onSplashShowCallback(String jsonString){
        sendMessageToJS("onSplashShowCallback", jsonString);
    }

    public static void onSplashClickCallback(String jsonString){
        sendMessageToJS("onSplashClickCallback", jsonString);
    }

    public static void onSplashCloseCallback(String jsonString){
        sendMessageToJS("onSplashCloseCallback", jsonString);
    }

    public static void onVideoRewardedCallback(String jsonString){
        sendMessageToJS("onVideoRewardedCallback", jsonString);
    }

    public static void onBannerShowCallback(String jsonString){
        sendMessageToJS("onBannerShowCallback", jsonString);
    }

    public static void onBannerClickCallback(String jsonString){
        sendMessageToJS("onBannerClickCallback", jsonString);
    }

    public static void onBannerCloseCallback(String jsonString){
        sendMessageToJS("onBannerCloseCallback", jsonString);
    }

    /**
     * Only VALDARIXAds is told about the destroy; configuration, pay and login receive nothing
     * here.
     */
    public static void onDestory(){
        VALDARIXAds.getInstance().onDestory();
    }

    /**
     * Shows the exit flow on the UI thread. When VALDARIXConfigure calls showExit, a map with
     * code=0 is serialized to {"code":0} and sent through onBackPressedCallback to the script
     * side.
     */
    public static void onBackPressed(){
        final Activity act = getGameActivity();
        if (isEmpty(act)){
            return;
        }
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                VALDARIXConfigure.exit(act, new ExitDelegate() {
                    @Override
                    public void showExit() {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("code", 0);
                        onBackPressedCallback(getJsonString(map));
                    }
                });
            }
        });
    }

    /**
     * Opens feedback on the calling thread after the activity check, without posting to the UI
     * thread.
     */
    public static void goFeedBack(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        VALDARIXConfigure.showFeedback(activity);
    }
    public static void goEvaluate(){
        Activity activity = getGameActivity();
        if (isEmpty(activity)){
            return;
        }
        VALDARIXConfigure.goEvaluate(activity);
    }

    /**
     * Also called from the exit delegate in onBackPressed, so the script side receives {"code":0}
     * whenever the exit prompt is shown.
     */
    public static void onBackPressedCallback(String jsonString){
        sendMessageToJS("onBackPressedCallback", jsonString);
    }

}
