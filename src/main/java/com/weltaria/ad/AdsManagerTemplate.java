package com.weltaria.ad;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;

import com.weltaria.common.utils.DBTLogger;

/**
 * 广告管理模板: the app's ad front end over one ad SDK, which a subclass (DbtAdSdkManager) brings.
 * The template starts the ad types when the game asks for ads (startRquestAds), turns the game's
 * banner calls into the SDK's show and hide, shows the "home" interstitial that the SDK flags on
 * leaving the app (willShowInterstitial, showInterstitial), and keeps the video's status and
 * reward. getInstance() is the one manager created, so its flags are the subclass's.
 */
public abstract class AdsManagerTemplate {

    public enum ADSTYPE {
        INSERT
    }

    private static final String TAG = "DBT-AdsManagerTemplate";
    private static AdsManagerTemplate instance;

    /** An interstitial is due when the game comes back (set on leaving it). */
    protected boolean willShowInterstital;
    private Context context;
    /** 视频状态: -1 none yet, 0 off (online switch), 1 no video to play, 2 a video is loaded. */
    private int videoStatus = -1;

    protected AdsManagerTemplate() {
        instance = this;
    }

    public static AdsManagerTemplate getInstance() {
        return instance;
    }

    // ---- start

    public void initAds(Application application) {
        DBTLogger.LogD(TAG, "initAds Application");
    }

    public void initAdsInAllProcess(Application application) {
        DBTLogger.LogD(TAG, "initAdsInAllProcess");
    }

    public void initAds(Context context) {
        this.context = context;
    }

    /** The game wants ads: each type is started and the interstitial and video loaded. */
    public void startRquestAds(Context context) {
        this.context = context;
        initBanner(context);
        initInterstital(context);
        initVideo(context);
        requestInterstital(context);
        requestVideo(context);
    }

    public abstract void initBanner(Context context);

    protected abstract void initInterstital(Context context);

    public abstract void initVideo(Context context);

    public abstract void requestInterstital(Context context);

    public abstract void requestVideo(Context context);

    public abstract void reloadVideo();

    // ---- the host's lifecycle

    public void StarActPause() {
    }

    public void StarActResume() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestory() {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public abstract boolean onBackPressed();

    public abstract void onConfigurationChanged(Context context, Configuration newConfig);

    // ---- banner

    public void showBanner(int pos, boolean highMemorySDK) {
        showBannerView(context, pos);
    }

    public void showBanner(int pos, boolean highMemory, int bannerTopY) {
        showBannerView(context, pos);
    }

    public void showBanner(int pos, String appId, String platform, String bannerId, boolean highMemory, int bannerTopY) {
        showBannerView(context, pos);
    }

    public void hiddenBanner() {
        hiddenBannerView(context);
    }

    public abstract void showBannerView(Context context, int pos);

    public abstract void hiddenBannerView(Context context);

    protected abstract int getBannerHeight();

    // ---- interstitial

    public abstract void showInterstitalView(Context context, String gameName);

    protected abstract void showInterstitalView(Context context, String gameName, String interstitalName);

    public abstract boolean isInterstitialReady();

    public abstract boolean isInterstitialReady(String gameName);

    public abstract boolean interstitialIsShow();

    /** The game was left: an interstitial is due when it comes back. */
    public void willShowInterstitial() {
        willShowInterstital = true;
    }

    /** Shows the interstitial of this place (such as "home" on coming back); the due one is done. */
    public void showInterstitial(String gameName) {
        willShowInterstital = false;
        showInterstitalView(context, gameName);
    }

    /** Whether this app holds interstitials back altogether; it never does (no purchase removes ads). */
    protected boolean isNoInterstitial() {
        return false;
    }

    /** Whether leaving the game makes no interstitial due; here it always makes one. */
    protected boolean isNoPlayInterstitial() {
        return false;
    }

    // ---- rewarded video

    public void showVideo(Context context, int flag) {
        DBTLogger.LogD(TAG, "showVideo flag:" + flag);
    }

    public abstract void showVideo(Context context, int flag, String gameName);

    public abstract boolean isVideoReady(Context context);

    public abstract void trackVideo(int flag);

    public abstract void trackVideo(int flag, String gameName);

    protected void setVideoStatus(int status) {
        DBTLogger.LogD(TAG, "setVideoStatus:" + status);
        videoStatus = status;
    }

    /** Whether the game shows its video button before any video is loaded; it shows it once one is. */
    protected boolean isShowVideoStatic() {
        return false;
    }

    /** Video is allowed unless the online switch turned it off. */
    protected boolean isAllowShowVideo() {
        return videoStatus != 0;
    }

    protected void videoReward() {
        DBTLogger.PublicLogD("DBT_AD_SDK video rewarded");
    }

    protected void videoRewardFailed() {
        DBTLogger.PublicLogD("DBT_AD_SDK video closed without a reward");
    }
}
