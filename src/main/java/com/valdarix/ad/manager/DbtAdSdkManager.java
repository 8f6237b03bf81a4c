/*
 * Puts the DauAdsSdk mediation singleton behind the AdsManagerTemplate API for banner,
 * interstitial, rewarded video and native ads, and adds a full-screen welcome cover for launch.
 * Calls from the game pass online-parameter switches and local state flags before they reach
 * DauAdsSdk. DauAdsSdk's callbacks return through the inner DAU* listeners, which update those
 * flags and forward to the listeners the game registered. init(Application) runs first, then
 * startRquestAds, which supplies the Context and the Handler that most show paths use. Activity
 * lifecycle callbacks pause and resume the SDK, and they may show a "home" interstitial when a
 * registered activity comes back.
 */
package com.valdarix.ad.manager;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.jh.listenser.DAUFeedNativeCoreListener;
import com.lorlatra.common.dbtprivacy.ui.d.ContentDialog;
import com.weltaria.ad.AdsAnalytics;
import com.weltaria.ad.AdsManagerTemplate;
import com.weltaria.ad.hw.LoadedApkHuaWei;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.ContantReader;
import com.weltaria.common.UserApp;
import com.weltaria.common.ct.CtUrlHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.net.NetUtil;
import com.weltaria.common.utils.ChannelUtil;
import com.weltaria.common.utils.CommonUtil;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.RegisterActivityHandler;
import com.weltaria.game.UserGameHelper;

import dau.ads.listener.BannerAdsListener;
import dau.ads.listener.InterstitialAdsListener;
import dau.ads.listener.VideoAdsListener;
import dau.ads.sdk.DauAdsSdk;
import dau.ads.utils.LogUtil;
import dau.ads.utils.UserDataCollector;
import dbt.listener.AdCoreListener;

import java.util.HashMap;

/**
 * AD管理器
 */
public class DbtAdSdkManager extends AdsManagerTemplate {

    public static final String PUBLIC_TAG = "DBT_SDK_AD ";
    /**
     * Single shared instance, created lazily by getInstance().
     */
    private static DbtAdSdkManager adsManager = null;

    private boolean isShowVSplash;
    private ViewGroup mSplashViewGroup;
    /**
     * Set only by onVideoRewarded and cleared in showVideo and onVideoStarted; onVideoAdClosed
     * reads it to choose between videoReward() and videoRewardFailed().
     */
    private boolean isVideoReward = false;
    /**
     * True from an accepted showBanner until hiddenBanner(); it blocks repeated showBanner calls
     * and tells the isOppoProject() paths whether there is a banner to hide or restore.
     */
    private boolean isShowBanner = false;
    /**
     * Last highMemory flag passed to showBanner, kept so ShowBannerRunnable and the parked-banner
     * replay in requestBanner reuse it.
     */
    private boolean isHighMemorySDK = false;
    /**
     * Top offset from the three- and six-argument showBanner overloads; the two-argument overload
     * leaves the previous value in place.
     */
    private int mBannerTopY = 0;

    /**
     * Used only when isOppoProject(): true while an interstitial or native ad is marked as
     * covering the screen, so showBannerView hides the banner instead of showing it.
     */
    private boolean isShowInsert = false;
    /**
     * Position last passed to showBannerView; ShowBannerRunnable and tryShowBannerView reuse it.
     */
    private int bannerPosition = 1;
    /**
     * Makes initAds(Context) do its work on the first call only.
     */
    private boolean isAdsManagerInit = false;
    /**
     * True from an interstitial show or video start until one second after that ad closes (see
     * setShowInterDelay); interstitialIsShow, isInterstitialReady(String) and the
     * home-interstitial guard read it.
     */
    private boolean isInterVideoShow = false;
    private ImageView weclomeBgView;
    /**
     * True from showNativeAd until the load fails or removeNativeAd runs; it blocks overlapping
     * requests and lets ShowNativeRunnable drop an ad that was removed while loading.
     */
    private boolean isShowNative = false;
    private boolean canShowAgainNative = true;
    /**
     * Banners requested before this turns true are parked in mPos; initBanner and requestBanner
     * set it.
     */
    private boolean isFinishSplash = false;
    /**
     * Position of a banner parked before the splash finished, or -1 when none is waiting.
     */
    private int mPos = -1;
    private final static String KEY_FIRST_LOAD = "key_first_load";
    /**
     * Public flag that onPause clears and onResume sets.
     */
    public boolean isResume = true;
    /**
     * Type string passed to DauAdsSdk for ordinary interstitials; GAME_PLAY_INTERS_TYPE makes
     * showInterstitalView call showGamePlayInterstitial instead.
     */
    private static final String OTHER_INTERS_TYPE = "0";
    private static final String GAME_PLAY_INTERS_TYPE = "1";    // 玩法内插屏

    /**
     * Game-side listeners set through the setter methods; the DAU* listeners forward to them only
     * when they are non-null.
     */
    private BannerAdsListener mBannerAdsListener;
    private InterstitialAdsListener mIntersAdsListener;
    private VideoAdsListener mDAUVideoListener;
    /**
     * Set by showNativeAd; DAUNativeListener calls it directly, so every native request needs a
     * non-null listener.
     */
    private AdCoreListener mNativeAdsListener;
    /**
     * Activity and ad container of the current native ad; mNativeView comes from the loaded ad map
     * and is added to mNativeActivity's content.
     */
    private Activity mNativeActivity;
    private View mNativeView;
    private static final int NATIVE_HEIGHT_DP = 200;
    /**
     * Scene name and interstitial name from the last showInterstitalView call that got past the
     * one-second throttle; the interstitial callbacks read them later for analytics, close reports
     * and the "home" checks.
     */
    private String mGameName;
    private String mInterName;
    private String intersType = OTHER_INTERS_TYPE;

    /**
     * Set by startRquestAds; analytics, readiness checks and banner hiding read it, so they depend
     * on startRquestAds having run.
     */
    private Context mContext;

    /**
     * Created in startRquestAds on the calling thread's Looper; the delayed banner show and the
     * native show are posted to it.
     */
    private Handler mHandler;

    /**
     * Deferred banner show: showBannerView posts it with a one-second delay and hiddenBannerView
     * removes it, so a hide issued within that second cancels the pending show.
     */
    private Runnable ShowBannerRunnable = new Runnable() {
        @Override
        public void run() {
            LogUtil.LogDByDebug("AdsManager  ShowBannerRunnable ");
            DauAdsSdk.getInstance().showBanner(bannerPosition, isHighMemorySDK, mBannerTopY);
        }
    };

    private Runnable ShowNativeRunnable = new Runnable() {
        @Override
        public void run() {
            // 请求中已被移除的原生广告不再展示
            if (!isShowNative) {
                return;
            }
            // In the isOppoProject() case this marks the screen as covered and hides a shown
            // banner before the panel is added.
            tryHiddenBannerView(true);
            // 屏幕底部固定高度的面板，其余游戏画面不被遮挡
            mNativeActivity.addContentView(mNativeView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ContentDialog.dpToPx(mNativeActivity, NATIVE_HEIGHT_DP), Gravity.BOTTOM));
            DauAdsSdk.getInstance().showNative(mNativeView);
        }
    };

    /**
     * Time of the last accepted showInterstitalView call, used for its one-second throttle.
     */
    private long mShowIntersTime;
   

    /**
     * Forwards banner events to mBannerAdsListener when one is set, logging each one.
     */
    BannerAdsListener DAUBannerListener = new BannerAdsListener() {
        @Override
        public void onClickAd() {
            Log(" banner click");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onClickAd();
            }
            // The resume handler in registerActivityStates skips its home interstitial while this
            // flag is false, then sets it back to true.
            UserApp.setAllowShowInter(false);
            LogUtil.LogDByDebug("AdsManager  banner click");
        }

        @Override
        public void onCloseAd() {
            Log(" banner close");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onCloseAd();
            }
            LogUtil.LogDByDebug("AdsManager banner close");
        }

        @Override
        public void onReceiveAdFailed(String s) {
            Log(" banner fail error " + s);
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onReceiveAdFailed(s);
            }
            LogUtil.LogDByDebug("AdsManager  banner fail error " + s);
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" banner success");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onReceiveAdSuccess();
            }
            LogUtil.LogDByDebug("AdsManager banner success");
        }

        @Override
        public void onShowAd() {
            Log(" banner show");
            if (mBannerAdsListener != null) {
                mBannerAdsListener.onShowAd();
            }
            LogUtil.LogDByDebug("AdsManager banner show");
        }
    };

    /**
     * Forwards interstitial events to mIntersAdsListener and keeps the show flags and banner state
     * in step.
     */
    InterstitialAdsListener DAUInterstitialListener = new InterstitialAdsListener() {
        @Override
        public void onClickAd() {
            Log(" inters 点击跳转");
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onClickAd();
            }
            // As with a banner click, this suppresses the next home interstitial on resume.
            UserApp.setAllowShowInter(false);
            LogUtil.LogDByDebug("AdsManager  inters 点击跳转");
        }

        @Override
        public void onCloseAd() {
            LogUtil.LogDByDebug("AdsManager  inters 点击关闭");
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onCloseAd();
            }
            // Cleared before tryShowBannerView, because showBannerView would otherwise see
            // isShowInsert and hide the banner again when isOppoProject().
            isShowInsert = false;
            tryShowBannerView();
            // Keeps isInterVideoShow true for one more second after the close, so the
            // home-interstitial guard and isInterstitialReady(String) still see an ad during that
            // time.
            setShowInterDelay();
            DauAdsSdk.getInstance().setIntersClose(mGameName, intersType);

            // Only game scenes hear about the close; the launch interstitial uses the name "home"
            // and is not reported.
            if (!TextUtils.equals(mGameName, "home")) {
                UserGameHelper.showInterstitialCloseCallback();
            }
        }

        @Override
        public void onReceiveAdFailed(String s) {
            Log(" inters 请求失败 error " + s);
            // Clears isShowInsert so a later showBannerView shows the banner again; it does not
            // re-show the banner itself.
            isShowInsert = false;
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onReceiveAdFailed(s);
            }
            LogUtil.LogDByDebug("AdsManager  inters 请求失败 error " + s);
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" inters 请求成功");
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onReceiveAdSuccess();
            }
            LogUtil.LogDByDebug("AdsManager  inters 请求成功");
        }

        @Override
        public void onShowAd() {
            // Marks an ad as on screen until setShowInterDelay clears it after the close.
            isInterVideoShow = true;
            LogUtil.LogDByDebug("AdsManager  inters 展示成功 mGameName : " + mGameName);
            AdsAnalytics.EventAdsAnalyticsShow(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName, mInterName);
            DauAdsSdk.getInstance().setIntersClose(mGameName, intersType);
            if (mIntersAdsListener != null) {
                mIntersAdsListener.onShowAd();
            }

            // Once the launch interstitial is up, the welcome cover underneath is faded out.
            if (TextUtils.equals(mGameName, "home")) {
                removeWeclomeBg();
            }
        }
    };

    /**
     * Tracks whether a reward arrived between start and close, and updates the video status and
     * show flags for the template.
     */
    VideoAdsListener DAUVideoListener = new VideoAdsListener() {
        @Override
        public void onVideoAdClick() {
            Log(" onVideoAdClick");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdClick();
            }
            LogUtil.LogDByDebug("AdsManager  onVideoClicked");
        }

        @Override
        public void onVideoAdClosed() {

            LogUtil.LogDByDebug("AdsManager  onVideoAdClosed isVideoReward : " + isVideoReward);
            // Example: start, then onVideoRewarded, then close gives videoReward(); a close before
            // any reward gives videoRewardFailed().
            if (isVideoReward) {
                videoReward();
            } else {
                videoRewardFailed();
            }

            setShowInterDelay();
            DauAdsSdk.getInstance().setVideoClose();
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdClosed();
            }

        }

        @Override
        public void onVideoAdFailedToLoad(String s) {
            Log(" onVideoAdFailedToLoad");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdFailedToLoad(s);
            }
            LogUtil.LogDByDebug("AdsManager  onVideoAdFailedToLoad : " + s);
            setVideoStatus(1);
        }

        @Override
        public void onVideoAdLoaded() {
            Log(" onVideoAdLoaded");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoAdLoaded();
            }
            LogUtil.LogDByDebug("AdsManager  onVideoAdLoaded");
            setVideoStatus(2);
        }

        @Override
        public void onVideoCompleted() {
            Log(" onVideoCompleted");
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoCompleted();
            }
            LogUtil.LogDByDebug("AdsManager  onVideoCompleted");
        }

        @Override
        public void onVideoRewarded(String s) {

            LogUtil.LogDByDebug("AdsManager  onVideoRewarded");
            isVideoReward = true;
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoRewarded(s);
            }
        }

        @Override
        public void onVideoStarted() {
            LogUtil.LogDByDebug("AdsManager  onVideoStarted");
            // Reset here as well as in showVideo, so a reward from an earlier video cannot carry
            // over into this one.
            isVideoReward = false;
            isInterVideoShow = true;
            DauAdsSdk.getInstance().setVideoClose();
            if (mDAUVideoListener != null) {
                mDAUVideoListener.onVideoStarted();
            }

        }
    };

    /**
     * Lays out the parts of a loaded native ad inside its container and posts the show once
     * loading reports success.
     */
    DAUFeedNativeCoreListener DAUNativeListener = new DAUFeedNativeCoreListener() {
        @Override
        public void onReceiveNativeAd(HashMap<String, Object> ad) {
            // The container and its parts come from the ad map under fixed keys; each must be a
            // View, and title, subtitle and button must be TextViews, or the casts throw.
            mNativeView = (View) ad.get("parent_view");
            mNativeView.setBackgroundColor(Color.WHITE);
            // 图标在左上，标题和描述在其右侧上下排列，素材在其下，按钮在右下
            int pad = ContentDialog.dpToPx(mNativeActivity, 8);
            // With pad 8dp and icon 48dp, title and subtitle start 64dp in and are 24dp tall, at
            // tops of 8dp and 32dp; the media area starts 64dp down with a 64dp bottom margin,
            // which leaves 72dp of the 200dp panel; the button is 48dp tall, 8dp from the bottom
            // and end edges.
            int icon = ContentDialog.dpToPx(mNativeActivity, 48);
            placeNativeView(ad.get("icon_view"), icon, icon, Gravity.TOP | Gravity.START, pad, pad, 0, 0);
            placeNativeView(ad.get("title_view"), ViewGroup.LayoutParams.MATCH_PARENT, icon / 2, Gravity.TOP, icon + 2 * pad, pad, pad, 0);
            placeNativeView(ad.get("subtitle_view"), ViewGroup.LayoutParams.MATCH_PARENT, icon / 2, Gravity.TOP, icon + 2 * pad, pad + icon / 2, pad, 0);
            placeNativeView(ad.get("media_view"), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.TOP, pad, icon + 2 * pad, pad, icon + 2 * pad);
            placeNativeView(ad.get("active_view"), ViewGroup.LayoutParams.WRAP_CONTENT, icon, Gravity.BOTTOM | Gravity.END, 0, 0, pad, pad);
            ((TextView) ad.get("title_view")).setSingleLine(true);
            ((TextView) ad.get("subtitle_view")).setSingleLine(true);
            ((TextView) ad.get("active_view")).setText((String) ad.get("click_button_txt"));
        }

        @Override
        public void onReceiveAdSuccess() {
            Log(" native success");
            mNativeAdsListener.onReceiveAdSuccess();
            // The adapter counts as loaded only once this call has returned, so the show is posted.
            mHandler.post(ShowNativeRunnable);
        }

        @Override
        public void onReceiveAdFailed(String s) {
            Log(" native fail error " + s);
            // Frees the request slot so the next showNativeAd can load again.
            isShowNative = false;
            mNativeAdsListener.onReceiveAdFailed(s);
        }

        @Override
        public void onShowAd() {
            Log(" native show");
            mNativeAdsListener.onShowAd();
        }

        @Override
        public void onClickAd() {
            Log(" native click");
            mNativeAdsListener.onClickAd();
        }

        @Override
        public void onCloseAd() {
            Log(" native close");
            mNativeAdsListener.onCloseAd();
        }
    };

    /**
     * Gives one native ad part FrameLayout parameters with relative margins, so start and end
     * follow the layout direction.
     */
    private static void placeNativeView(Object view, int width, int height, int gravity, int start, int top, int end, int bottom) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, height, gravity);
        lp.setMarginsRelative(start, top, end, bottom);
        ((View) view).setLayoutParams(lp);
    }

    /**
     * Time of the last resume that went through the interstitial check; onResumeInterval is the
     * minimum gap in milliseconds between two such checks.
     */
    private long onResumeCd = 0L;
    private final long onResumeInterval = 1000L;

    private void Log(String message) {
        LogUtil.LogDByDebug("DAU-AdsManagerTemplateBase" + message);
    }

    /**
     * Lazily creates the shared instance on the first call and returns that same instance
     * afterwards.
     */
    public static DbtAdSdkManager getInstance() {
        if (adsManager == null) {
            adsManager = new DbtAdSdkManager();
        }
        return adsManager;
    }

    /**
     * Read from the ad constants; it turns on the banner hide-and-restore logic around
     * interstitials and native ads.
     */
    private boolean isOppoProject() {
        return ConstantReader.getAdsContantValueBool("isOppoAdsSDK", false);
    }

    /**
     * 在线参数控制无广告
     */
    private boolean onLineControlCloseAd(String param) {
        // Global switch: any non-empty value other than "0" for dau_no_ad turns the checked ad
        // type off, whatever its own parameter says.
        String onlineParam = BaseActivityHelper.getOnlineConfigParams("dau_no_ad");
        String onlineParamSigner = BaseActivityHelper.getOnlineConfigParams(param);
        LogUtil.LogDByDebug(" control param : " + param + "  all : " + onlineParam + " signer：" + onlineParamSigner);

        // Example: dau_no_ad empty and dau_no_banner "1" gives true; both empty, or both "0",
        // gives false.
        return !(TextUtils.isEmpty(onlineParam) || "0".equals(onlineParam)) || !(TextUtils.isEmpty(onlineParamSigner) || "0".equals(onlineParamSigner));

    }

    /**
     * Records why an interstitial could not be shown: nothing when one is ready, otherwise a
     * no-network event, or both no-network events when the device reports a connection but a ping
     * fails.
     */
    private void onNonetEvent(String gameName, final String type) {
        boolean canShow = isInterstitialReady(gameName, type);
        if (canShow) {
            return;
        }

        boolean connectState = NetUtil.isConnectingNet(mContext);
        if (connectState) {
            final long current = System.currentTimeMillis();
            LogUtil.LogDByDebug("获取真实网络,开始:" + current);
            // The ping runs on the shared thread pool, off the show path; its result only feeds
            // analytics and does not change what is shown.
            UserApp.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    boolean readState = NetUtil.isPingConnecting(null);
                    LogUtil.LogDByDebug("获取真实网络:耗时" + (System.currentTimeMillis() - current));
                    if (readState) {
                        return;
                    }
                    LogUtil.LogDByDebug("AdsManager  showInterstitalView nonetpermission");
                    // Uses mGameName, which showInterstitalView sets just before it calls this
                    // method.
                    AdsAnalytics.EventAdsAnalyticsNoNet(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName);
                    AdsAnalytics.EventAdsAnalyticsNoNetPermission(mContext, AdsManagerTemplate.ADSTYPE.INSERT, mGameName);
                }
            });
        } else {
            LogUtil.LogDByDebug("AdsManager  showInterstitalView nonet");
            AdsAnalytics.EventAdsAnalyticsNoNet(mContext, AdsManagerTemplate.ADSTYPE.INSERT, gameName);
        }
    }

    /**
     * Checks the stored scene name with the ordinary type; unlike the String overload, it ignores
     * isInterVideoShow.
     */
    @Override
    public boolean isInterstitialReady() {
        DBTLogger.PublicLogD("DBT_AD_SDK isInterstitialReady");
        return DauAdsSdk.getInstance().isInterstitialReady(mGameName, OTHER_INTERS_TYPE) && DauAdsSdk.getInstance().canShowIntertitial(mContext, mGameName, OTHER_INTERS_TYPE);
    }

    @Override
    public boolean isInterstitialReady(String gameName) {
        DBTLogger.PublicLogD("DBT_AD_SDK isInterstitialReady:" + gameName);
        // Also false while isInterVideoShow is set, that is, during an interstitial or video and
        // for one second after it closes.
        return DauAdsSdk.getInstance().isInterstitialReady(gameName, OTHER_INTERS_TYPE) && DauAdsSdk.getInstance().canShowIntertitial(this.mContext, gameName, OTHER_INTERS_TYPE) && !isInterVideoShow;
    }

    /**
     * Type-aware check used by onNonetEvent; it ignores isInterVideoShow.
     */
    protected boolean isInterstitialReady(String gameName, String type) {
        return DauAdsSdk.getInstance().isInterstitialReady(gameName, type) && DauAdsSdk.getInstance().canShowIntertitial(mContext, gameName, type);
    }

    /**
     * Lifecycle hooks that act only for activities RegisterActivityHandler reports as registered;
     * other activities only trigger the data flush on pause.
     */
    private void registerActivityStates(Application application) {
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }

            @Override
            public void onActivityPaused(Activity activity) {
                LogUtil.LogDByDebug("onActivityPaused:" + activity.getClass().getName());
                // Runs for every paused activity, registered or not.
                UserDataCollector.getInstance().PutData();
                if (RegisterActivityHandler.getInstance().isRegisterActivity(activity)) {
                    onPause();
                    LogUtil.LogDByDebug("onActivityPaused isRegisterActivity:" + activity.getClass().getName());
                    // Arms the resume interstitial unless play interstitials are turned off; the
                    // resume check reads willShowInterstital.
                    if (!isNoPlayInterstitial()) {
                        LogUtil.LogDByDebug("onActivityPaused isNoPlayInterstitial:" + activity.getClass().getName());
                        AdsManagerTemplate.getInstance().willShowInterstitial();
                    }
                }
            }

            @Override
            public void onActivityResumed(Activity activity) {
                LogUtil.LogDByDebug("onActivityResumed:" + activity.getClass().getName());
                if (RegisterActivityHandler.getInstance().isRegisterActivity(activity)) {
                    onResume();

                    LogUtil.LogDByDebug("isAllowShowInter:" + UserApp.isAllowShowInter() +
                            " isNoInterstitial:" + isNoInterstitial() + " willShowInterstital:" + willShowInterstital);
                    LogUtil.LogDByDebug("onResumeCd:" + onResumeCd + " 间隔时间：" + (System.currentTimeMillis() - onResumeCd));
                    // Throttle example: with onResumeCd at 4500 ms, a resume at 5200 ms is only
                    // 700 ms later and skips the check, while one at 5600 ms passes and stores
                    // 5600. The first resume always passes, because onResumeCd starts at 0.
                    if (System.currentTimeMillis() - onResumeCd > onResumeInterval) {
                        onResumeCd = System.currentTimeMillis();
                        if (RegisterActivityHandler.getInstance().isRegisterActivity(activity)) {
                            LogUtil.LogDByDebug("是否允许显示play插屏："+ UserApp.isAllowShowInter());
                            // A banner or interstitial click sets the allow flag false, which
                            // suppresses the next check that gets past the throttle; the line
                            // below then sets the flag true again.
                            if(UserApp.isAllowShowInter() && !isNoInterstitial() && willShowInterstital) {
                                showInterstitial("home");
                            }
                            UserApp.setAllowShowInter(true);

                        }
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {

            }

            @Override
            public void onActivityStopped(Activity activity) {

            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {

            }
        });
    }

    /**
     * Marks the splash as finished and replays a banner that showBanner parked in mPos, using the
     * two-argument overload, so the stored top offset stays as it was.
     */
    private void requestBanner() {
        DBTLogger.PublicLogD("DBT_AD_SDK requestBanner");
        isFinishSplash = true;
        if (mPos != -1) {
            showBanner(mPos, isHighMemorySDK);
        }
    }

    /**
     * Clears isInterVideoShow one second later, on a Handler bound to the calling thread's Looper.
     */
    private void setShowInterDelay() {
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isInterVideoShow = false;
            }
        }, 1000L);
    }

    /**
     * Hands the context to LogUtil for its log view; startRquestAds calls this.
     */
    public static void setLogLayout(Context context) {
        LogUtil.setLogView(context);
    }

    /**
     * Forwards to the template first, then to DauAdsSdk.
     */
    @Override
    public void StarActPause() {
        super.StarActPause();
        DBTLogger.PublicLogD("DBT_AD_SDK StarActPause");
        LogUtil.LogDByDebug("AdsManager StarActPause");
        DauAdsSdk.getInstance().StarActPause();

    }

    @Override
    public void StarActResume() {
        super.StarActResume();
        DBTLogger.PublicLogD("DBT_AD_SDK StarActResume");
        LogUtil.LogDByDebug("AdsManager StarActResume");
        DauAdsSdk.getInstance().StarActResume();
    }

    /**
     * Covers the activity with a full-screen image from drawables looked up by name, with portrait
     * or landscape variants; context must be an Activity, since it is cast. Any existing cover
     * goes through removeWeclomeBg first.
     */
    public void addWelcomeImageView(Context context) {
        if (weclomeBgView != null) {
            removeWeclomeBg();
        }
        LogUtil.LogDByDebug("AdsManager  addWeclomeBg");
        Activity activity = (Activity) context;
        boolean isPortrait = BaseActivityHelper.isPortrait(activity);
        weclomeBgView = new ImageView(context);

        int resId = 0;
        // Channels whose name contains the checked substring get the centered drawables.
        if (UserApp.getAppChannel().contains("google")) {
            resId = CtUrlHelper.getIdByName("drawable", isPortrait ? "drawable_welcome_center" : "drawable_welcome_center2");
        } else {
            resId = CtUrlHelper.getIdByName("drawable", isPortrait ? "drawable_welcome" : "drawable_welcome2");
        }
        //根据渠道设定不同的背景色
        int channelId = 0;
        boolean pureBg = false;
        pureBg = ContantReader.getAdsContantValueBool("PureMode", false);
        channelId = ChannelUtil.instance().getAppChannelId();
        DBTLogger.LogD("pureMode:" + pureBg + ",channelId:" + channelId);
        // In pure mode the drawable must be a layer-list with a layer whose id resource is named
        // "bg"; that layer is replaced by a plain color.
        if (!pureBg) {
            weclomeBgView.setBackgroundResource(resId);
        } else {
            if (channelId < 0) {
                channelId = 0;
            }
            String bgColor = ContantReader.getAdsContantValueString("PureBgColor", "");
            DBTLogger.LogD("bgColor:" + bgColor);
            // PureBgColor holds colors separated by ':' and indexed by channel id; a negative id
            // reads entry 0, and an id past the end falls back to entry 0. Example:
            // "#FFFFFF:#000000" gives "#000000" for id 1 and "#FFFFFF" for id 5.
            String[] colorArray = bgColor.split(":");
            String resultColor;
            if (channelId < colorArray.length) {
                resultColor = colorArray[channelId];
            } else {
                resultColor = colorArray[0];
            }
            DBTLogger.LogD("resultColor:" + resultColor);

            LayerDrawable layerDrawable = (LayerDrawable) context.getResources().getDrawable(resId);
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse.
            int c = Color.parseColor(resultColor);
            ColorDrawable colorDrawable = new ColorDrawable(c);
            layerDrawable.setDrawableByLayerId(CtUrlHelper.getIdByName("id", "bg"), colorDrawable);
            weclomeBgView.setBackground(layerDrawable);
        }

        // Consumes every touch, so input does not reach the views under the cover.
        weclomeBgView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        activity.addContentView(weclomeBgView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Only detaches the game's banner listener; the banner view itself is untouched.
     */
    public void destroyBanner() {
        mBannerAdsListener = null;
    }

    @Override
    protected int getBannerHeight() {
        DBTLogger.PublicLogD("DBT_AD_SDK getBannerHeight");
        return DauAdsSdk.getInstance().getBannerHeight();
    }

    /**
     * Clears isShowBanner so the next showBanner call is accepted again.
     */
    @Override
    public void hiddenBanner() {
        DBTLogger.PublicLogD("DBT_AD_SDK hiddenBanner");
        isShowBanner = false;
        super.hiddenBanner();
    }

    /**
     * Cancels a pending ShowBannerRunnable before hiding, so a show posted less than one second
     * ago does not bring the banner back.
     */
    @Override
    public void hiddenBannerView(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK hiddenBannerView");
        LogUtil.LogDByDebug("AdsManager  hiddenBannerView");
        mHandler.removeCallbacks(ShowBannerRunnable);
        DauAdsSdk.getInstance().hiddenBanner();
    }

    /**
     * Application entry point: SDK setup first, then the lifecycle callbacks.
     */
    public void init(Application application) {
        DBTLogger.PublicLogD("DBT_AD_SDK init");
        initAds(application);
        registerActivityStates(application);
    }

    /**
     * A null activity is ignored.
     */
    public void initActivity(Activity activity) {
        DBTLogger.PublicLogD("DBT_AD_SDK initActivity");
        if (activity != null) {
            DauAdsSdk.getInstance().initAds(activity);
        }
    }

    /**
     * The class-loader manager is registered before getManager reads it, and its manager and
     * adapter classes reach DauAdsSdk before initApplication is called.
     */
    @Override
    public void initAds(Application application) {
        super.initAds(application);
        DBTLogger.PublicLogD("DBT_AD_SDK initAds Application");
        LogUtil.LogDByDebug("AdsManager  initAds Application");

        LoadedApkHuaWei.hookHuaWeiVerifier(application);
        DBTClient.registerManager(AdsClassLoaderManager.class, "com.weltaria.ad.AdsClassLoader");
        DauAdsSdk.getInstance().initManagerClass(DBTClient.getManager(AdsClassLoaderManager.class).getManagerClass());
        DauAdsSdk.getInstance().initAdapterClass(DBTClient.getManager(AdsClassLoaderManager.class).getAdapterClass());
        DauAdsSdk.getInstance().initApplication(application);
    }


    @Override
    public void initAdsInAllProcess(Application application) {
        super.initAdsInAllProcess(application);
    }

    /**
     * Besides the online switch, this marks the splash as finished, so later showBanner calls go
     * through without being parked.
     */
    @Override
    public void initBanner(final Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK initBanner");
        LogUtil.LogDByDebug("AdsManager  initBanner");
        if (onLineControlCloseAd("dau_no_banner")) {
            LogUtil.LogDByDebug(" on line param control no banner! ");
            return;
        }
        isFinishSplash = true;
        DauAdsSdk.getInstance().initInGameFirstSceneLoadEnd(context);
        DauAdsSdk.getInstance().initBanner(context, DAUBannerListener);
    }

    /**
     * Resets isShowInsert and gives DauAdsSdk the forwarding interstitial listener.
     */
    @Override
    protected void initInterstital(Context context) {
        if (onLineControlCloseAd("dau_no_inter")) {
            LogUtil.LogDByDebug(" on line param control no inters! ");
            return;
        }
        LogUtil.LogDByDebug("AdsManager  initInterstital");
        isShowInsert = false;
        DauAdsSdk.getInstance().initInterstitial(context, DAUInterstitialListener);
    }

    /**
     * When the dau_no_video switch is on, this sets video status 0 and skips SDK setup; otherwise
     * it sets the request preference before the SDK's video init.
     */
    @Override
    public void initVideo(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK initVideo");
        boolean isControlParam = onLineControlCloseAd("dau_no_video");
        if (isControlParam) {
            setVideoStatus(0);
            LogUtil.LogDByDebug(" on line param control no video! ");
            return;
        }

        UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);

        if (isShowVideoStatic()) {
            setVideoStatus(1);
        }

        DauAdsSdk.getInstance().initVideo(context, DAUVideoListener);
    }

    /**
     * True while an interstitial or video is up and for one second after it closes.
     */
    @Override
    public boolean interstitialIsShow() {
        DBTLogger.PublicLogD("DBT_AD_SDK interstitialIsShow");
        return isInterVideoShow;
    }

    @Override
    public boolean isVideoReady(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK isVideoReady");
        return DauAdsSdk.getInstance().isVideoReady();
    }

    /**
     * DauAdsSdk sees the result before the template does.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        DBTLogger.PublicLogD("DBT_AD_SDK onActivityResult");
        LogUtil.LogDByDebug("AdsManager   onActivityResult : " );
        DauAdsSdk.getInstance().onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns DauAdsSdk's result unchanged.
     */
    @Override
    public boolean onBackPressed() {
        DBTLogger.PublicLogD("DBT_AD_SDK onBackPressed");
        LogUtil.LogDByDebug("AdsManager  onBackPressed");
        return DauAdsSdk.getInstance().onBackPressed();
    }

    @Override
    public void onConfigurationChanged(Context context, Configuration newConfig) {
        DBTLogger.PublicLogD("DBT_AD_SDK onConfigurationChanged");
        DauAdsSdk.getInstance().onConfigurationChanged(context, newConfig);
    }

    @Override
    public void onDestory() {
        DBTLogger.PublicLogD("DBT_AD_SDK onDestory");
        DauAdsSdk.getInstance().onDestroy();
        super.onDestory();
    }

    /**
     * The template pauses first, then isResume is cleared and DauAdsSdk is paused with a null
     * argument.
     */
    @Override
    public void onPause() {
        DBTLogger.PublicLogD("DBT_AD_SDK onPause");
        super.onPause();
        isResume = false;
        LogUtil.LogDByDebug("AdsManager onPause");
        DauAdsSdk.getInstance().pause(null);
    }

    @Override
    public void onResume() {
        DBTLogger.PublicLogD("DBT_AD_SDK onResume");
        super.onResume();
        isResume = true;
        LogUtil.LogDByDebug("AdsManager  onResume");
        DauAdsSdk.getInstance().resume(null);
    }

    /**
     * Only sets the shared preference that allows a new request; no load starts here.
     */
    @Override
    public void reloadVideo() {
        DBTLogger.PublicLogD("DBT_AD_SDK reloadVideo");
        UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
    }

    /**
     * Fades the welcome cover out over 100 ms, with setFillAfter keeping it transparent, then
     * removes it 150 ms later. It does nothing until BaseActivityHelper reports loading complete,
     * or when the cover is not attached to a ViewGroup.
     */
    public void removeWeclomeBg() {
        LogUtil.LogDByDebug("AdsManager removeWeclomeBg");
        if(!BaseActivityHelper.getAppLoadingComplate()) {
            LogUtil.LogDByDebug("AdsManager removeWeclomeBg return 1");
            return;
        }
        if (weclomeBgView == null ||  weclomeBgView.getParent() == null || !(weclomeBgView.getParent() instanceof ViewGroup)) {
            LogUtil.LogDByDebug("AdsManager removeWeclomeBg return 2");
            return;
        }

        AlphaAnimation anim = new AlphaAnimation(1.0f , 0f);
        anim.setDuration(100);
        anim.setFillAfter(true);


        weclomeBgView.startAnimation(anim);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                   // Checked again because the cover may have been removed or replaced during the
                   // 150 ms wait.
                   if (weclomeBgView == null ||  weclomeBgView.getParent() == null || !(weclomeBgView.getParent() instanceof ViewGroup)) {
                    LogUtil.LogDByDebug("AdsManager removeWeclomeBg return 3");
                    return;
                   }
                   ViewGroup parent = (ViewGroup)weclomeBgView.getParent();
                   parent.removeView(weclomeBgView);
                   // Clearing the field lets addWelcomeImageView start fresh.
                   weclomeBgView = null;
                LogUtil.LogDByDebug("AdsManager removeWeclomeBg2");
            }
        }, 150);

    }

    @Override
    public void requestInterstital(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK requestInterstital");
        if (onLineControlCloseAd("dau_no_inter")) {
            LogUtil.LogDByDebug(" on line param control no inters! ");
            return;
        }
        LogUtil.LogDByDebug("AdsManager  requestInterstital");
        // Only loads the ad; showing goes through showInterstitalView.
        DauAdsSdk.getInstance().loadInterstitial();
    }

    @Override
    public void requestVideo(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK requestVideo");
        LogUtil.LogDByDebug("AdsManager  requestBanner");
        // This also marks the splash as finished and replays any parked banner, even when the
        // video switch is on.
        requestBanner();
        LogUtil.LogDByDebug("AdsManager  requestVideo");
        boolean isControlParam = onLineControlCloseAd("dau_no_video");
        if (isControlParam) {
            setVideoStatus(0);
            LogUtil.LogDByDebug(" on line param control no video! ");
            return;
        }
        DauAdsSdk.getInstance().loadVideo();
    }

    public void setBannerListener(BannerAdsListener bannerAdsListener) {
        mBannerAdsListener = bannerAdsListener;
    }

    public void setIntersListener(InterstitialAdsListener interstitialAdsListener) {
        mIntersAdsListener = interstitialAdsListener;
    }

    public void setVideoListener(VideoAdsListener videoAdsListener) {
        mDAUVideoListener = videoAdsListener;
    }

    /**
     * Pattern shared by all three overloads: online switch, store the parameters, park the
     * position in mPos while the splash runs, drop repeats while isShowBanner is set, then hand
     * over to the template.
     */
    @Override
    public void showBanner(int pos, boolean highMemorySDK) {
        DBTLogger.PublicLogD("DBT_AD_SDK showBanner:" + pos);
        if (onLineControlCloseAd("dau_no_banner")) {
            LogUtil.LogDByDebug(" on line param control no banner! ");
            return;
        }
        isHighMemorySDK = highMemorySDK;
        // Cleared first, so only the latest parked position is kept and an accepted call leaves
        // nothing to replay.
        mPos = -1;
        if (!isFinishSplash) {
            mPos = pos;
            LogUtil.LogDByDebug("showBanner   isFinishSplash  false ");
            return;
        }
        if (isShowBanner) {
            LogUtil.LogDByDebug("showBanner   isShowBanner  true ");
            return;
        }
        isShowBanner = true;
        super.showBanner(pos, highMemorySDK);
    }

    /**
     * Same flow as the two-argument overload, but it also stores bannerTopY for
     * ShowBannerRunnable.
     */
    @Override
    public void showBanner(int pos, String appId, String platform, String bannerId, boolean highMemory, int bannerTopY) {
        DBTLogger.PublicLogD("DBT_AD_SDK showBanner:" + pos);
        if (onLineControlCloseAd("dau_no_banner")) {
            LogUtil.LogDByDebug(" on line param control no banner! ");
            return;
        }
        isHighMemorySDK = highMemory;
        mBannerTopY = bannerTopY;

        mPos = -1;
        if (!isFinishSplash) {
            mPos = pos;
            LogUtil.LogDByDebug("showBanner   isFinishSplash  false ");
            return;
        }

        if (isShowBanner) {
            LogUtil.LogDByDebug("showBanner   isShowBanner  true ");
            return;
        }
        isShowBanner = true;
        super.showBanner(pos, appId, platform, bannerId, highMemory, bannerTopY);
    }

    /**
     * Stores the position and posts the show one second later; when isOppoProject() and an
     * interstitial or native ad is marked on screen, it hides the banner instead.
     */
    @Override
    public void showBannerView(Context context, int pos) {
        DBTLogger.PublicLogD("DBT_AD_SDK showBannerView");
        LogUtil.LogDByDebug("AdsManager  showBannerView isHighMemorySDK : " + isHighMemorySDK);
        if (onLineControlCloseAd("dau_no_banner")) {
            LogUtil.LogDByDebug(" on line param control no banner! ");
            return;
        }
        if (!DauAdsSdk.getInstance().canShowBanner()) {
            return;
        }
        bannerPosition = pos;

        if (isOppoProject() && isShowInsert) {
            hiddenBannerView(context);
        } else {
            mHandler.postDelayed(ShowBannerRunnable, 1000L);
        }
    }

    /**
     * Defaults the interstitial name to empty and, through the three-argument overload, the type
     * to OTHER_INTERS_TYPE.
     */
    @Override
    public void showInterstitalView(Context context, String gameName) {
        DBTLogger.PublicLogD("DBT_AD_SDK showInterstitalView");
        showInterstitalView(context, gameName, "");
    }

    @Override
    protected void showInterstitalView(Context context, String gameName, String interstitalName) {
        showInterstitalView(context, gameName, interstitalName, OTHER_INTERS_TYPE);
    }

    /**
     * Counts a click, blocks the allow flag and checks the switch, then shows the video if
     * DauAdsSdk allows it; when no video is ready afterwards, the status is set to 1.
     */
    @Override
    public void showVideo(Context context, int flag) {
        DBTLogger.PublicLogD("DBT_AD_SDK showVideo");
        trackVideo(3);
        CommonUtil.setAllowShowInter(false);

        // 是否打开激励视频开关判断
        boolean isControlParam = onLineControlCloseAd("dau_no_video");
        if (isControlParam) {
            setVideoStatus(0);
            LogUtil.LogDByDebug(" on line param control no video! ");
            return;
        }

        super.showVideo(context, flag);
        // Reset before showing, so only a reward from this video counts.
        isVideoReward = false;
        if (DauAdsSdk.getInstance().canShowVideo(context)) {
            DauAdsSdk.getInstance().showVideo();
        }

        if (!isVideoReady(context)) {
            setVideoStatus(1);
        }
    }

    /**
     * Must run before any show path: it supplies mContext and creates mHandler on the calling
     * thread, whose Looper then runs the posted view changes.
     */
    @Override
    public void startRquestAds(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK startRquestAds");
        DauAdsSdk.getInstance().startRquestAds(context);

        this.mContext = context;
        mHandler = new Handler();
        super.startRquestAds(context);
        setLogLayout(context);
    }

    /**
     * Flags: 1 marks a request and sets the request preference, 2 a back, 3 a click; other values
     * are ignored, and so is every call while the video switch is on or isAllowShowVideo() is
     * false.
     */
    @Override
    public void trackVideo(int flag) {
        boolean isControlParam = onLineControlCloseAd("dau_no_video");
        if (isControlParam) {
            setVideoStatus(0);
            LogUtil.LogDByDebug(" on line param control no video! ");
            return;
        }

        if (!isAllowShowVideo()) {
            LogUtil.LogDByDebug("AdsManager trackVideo not allow video ");
            return;
        }


        LogUtil.LogDByDebug("AdsManager trackVideo type : " + flag);
        switch (flag) {
            case 1:
                UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
                DauAdsSdk.getInstance().setVideoRequest();
                break;
            case 2:
                DauAdsSdk.getInstance().setVideoBack();
                break;
            case 3:
                DauAdsSdk.getInstance().setVideoClick();
                break;

            default:
                break;
        }

    }

    /**
     * Has effect only when isOppoProject(): true marks the screen as covered and hides a shown
     * banner, and false clears the mark without re-showing anything.
     */
    public void tryHiddenBannerView(boolean isInterOrNativeShow) {
        LogUtil.LogDByDebug("AdsManager  tryHiddenBannerView isInterOrNativeShow : " + isInterOrNativeShow);
        if (isOppoProject()) { //oppo渠道隐藏banner
            if (isInterOrNativeShow) {
                isShowInsert = true;
                if (isShowBanner) {
                    hiddenBannerView(mContext);
                }
            } else {
                isShowInsert = false;
            }
        }
    }

    /**
     * Re-shows the banner through showBannerView at the stored position, only when isOppoProject()
     * and a banner was accepted.
     */
    public void tryShowBannerView() {
        LogUtil.LogDByDebug("AdsManager  tryShowBannerView isShowBanner:" + isShowBanner);
        if (isOppoProject()) {
            if (isShowBanner) {
                showBannerView(mContext, bannerPosition);
            }
        }
    }

    /**
     * Asks the mediation for a native ad for the activity and puts it on its screen once loaded.
     * While one is requested or shown, another call is ignored.
     */
    public void showNativeAd(Activity activity, AdCoreListener listener) {
        DBTLogger.PublicLogD("DBT_AD_SDK showNativeAd");
        if (isShowNative) {
            LogUtil.LogDByDebug("showNativeAd   isShowNative  true ");
            return;
        }
        // Set before loading, so a second call during the load is ignored.
        isShowNative = true;
        mNativeAdsListener = listener;
        mNativeActivity = activity;
        DauAdsSdk.getInstance().loadNative(activity, DAUNativeListener);
    }

    /** Takes the native ad off the screen; the close is reported only for one that was on it. */
    public void removeNativeAd() {
        DBTLogger.PublicLogD("DBT_AD_SDK removeNativeAd");
        // Cleared first, so a ShowNativeRunnable still in the queue finds the flag off and adds
        // nothing.
        isShowNative = false;
        if (mNativeView == null || !(mNativeView.getParent() instanceof ViewGroup)) {
            return;
        }
        ((ViewGroup) mNativeView.getParent()).removeView(mNativeView);
        mNativeView = null;
        // The covered mark is cleared before tryShowBannerView, so showBannerView shows the banner
        // rather than hiding it.
        tryHiddenBannerView(false);
        tryShowBannerView();
        // Routed through DAUNativeListener so the game's listener receives onCloseAd.
        DAUNativeListener.onCloseAd();
    }

    /**
     * Shows an interstitial for a scene; every scene named other than "home" gets a result
     * callback of 1 or 0, except when the one-second throttle drops the call.
     */
    public void showInterstitalView(final Context context, final String gameName, final String interstitalName, String type) {
     
        
        if (onLineControlCloseAd("dau_no_inter")) {
            LogUtil.LogDByDebug(" on line param control no inters! ");

            if (!TextUtils.equals("home",gameName)) {
                UserGameHelper.showInterstitialResultCallback(0);
            }
            return;
        }
        LogUtil.LogDByDebug("AdsManager  showInterstitalView");
        // Example: of calls at 10000 ms and 10600 ms, the second returns here with no callback; a
        // call at 11100 ms goes through.
        if (System.currentTimeMillis() - mShowIntersTime < 1000) {
            LogUtil.LogDByDebug("AdsManager  showInterstitalView 1s return ");
            return;
        }
        mShowIntersTime = System.currentTimeMillis();

        // Stored for the listener callbacks, which run later and read these fields.
        mGameName = gameName;
        mInterName = interstitalName;
        intersType = type;
        LogUtil.LogDByDebug("AdsManager  showInterstitalView " + mGameName + " isVideoShow ： " + isInterVideoShow
                + " type : " + type);

        // For the "home" (launch) interstitial, nothing more happens once an interstitial or video
        // is already on screen; the resume path in registerActivityStates is the caller that
        // passes "home", and the game hears no result of it.
        if (TextUtils.equals("home", mGameName)
                && isInterVideoShow) {  //如果是启动插屏，然后程序展示了view 则不再展示了
            return;
        }

        AdsAnalytics.EventAdsAnalyticsAll(mContext, AdsManagerTemplate.ADSTYPE.INSERT, gameName, interstitalName);

        boolean isCanShowInters = DauAdsSdk.getInstance().canShowIntertitial(
                mContext, mGameName, type);
        LogUtil.LogDByDebug("AdsManager  showInterstitalView " + "canShowIntertitial : "  + isCanShowInters);
        if (isCanShowInters) {
                AdsAnalytics.EventAdsAnalyticsSelect(mContext, AdsManagerTemplate.ADSTYPE.INSERT, gameName, interstitalName);
                // Only records no-network analytics; the show below goes ahead either way.
                onNonetEvent(gameName, type);
                boolean canshow = DauAdsSdk.getInstance().isInterstitialReady(gameName, type);
                // In the isOppoProject() case the banner is hidden only when an ad is ready to
                // show.
                tryHiddenBannerView(canshow);
                if (GAME_PLAY_INTERS_TYPE.equals(type)) {
                    LogUtil.LogDByDebug("AdsManager  showGamePlayInterstitial");
                    DauAdsSdk.getInstance().showGamePlayInterstitial(gameName);
                } else {
                    DauAdsSdk.getInstance().showInterstitial(gameName);
                }
            if (!TextUtils.equals("home", mGameName)) {
                // The result is the readiness measured before the show call, not a confirmation
                // that the ad appeared.
                UserGameHelper.showInterstitialResultCallback(canshow?1:0);
            }
        } else if (!TextUtils.equals("home", mGameName)) {
            UserGameHelper.showInterstitialResultCallback(0);
        }
    }

    @Override
    public void initAds(Context context) {
        DBTLogger.PublicLogD("DBT_AD_SDK initAds StarAct");
        LogUtil.LogDByDebug("AdsManager initAds isAdsManagerInit : " + isAdsManagerInit);
        // Only the first call reaches the template and DauAdsSdk.
        if (isAdsManagerInit) {
            return;
        }
        isAdsManagerInit = true;
        super.initAds(context);
        DauAdsSdk.getInstance().initAds(context);
    }

    /**
     * Same as trackVideo(int), but the scene name is passed to DauAdsSdk.
     */
    @Override
    public void trackVideo(int flag, String gameName) {
        boolean isControlParam = onLineControlCloseAd("dau_no_video");
        if (isControlParam) {
            setVideoStatus(0);
            LogUtil.LogDByDebug(" on line param control no video! ");
            return;
        }
        if (!isAllowShowVideo()) {
            LogUtil.LogDByDebug("AdsManager trackVideo not allow video ");
            return;
        }

        LogUtil.LogDByDebug("AdsManager trackVideo type : " + flag + " gameName: " + gameName);
        switch (flag) {
            case 1:
                UserApp.setSharePrefParamBooleanValue("dbt_jd_video_canReuqest", true);
                DauAdsSdk.getInstance().setVideoRequest(gameName);
                break;
            case 2:
                DauAdsSdk.getInstance().setVideoBack(gameName);
                break;
            case 3:
                DauAdsSdk.getInstance().setVideoClick(gameName);
                break;

            default:
                break;
        }

    }

    /**
     * Same flow as the other showBanner overloads, storing highMemory and bannerTopY.
     */
    @Override
    public void showBanner(int pos, boolean highMemory, int bannerTopY) {
        DBTLogger.PublicLogD("DBT_AD_SDK showBanner:" + pos);
        if (onLineControlCloseAd("dau_no_banner")) {
            LogUtil.LogDByDebug(" on line param control no banner! ");
            return;
        }
        isHighMemorySDK = highMemory;
        mBannerTopY = bannerTopY;
        mPos = -1;
        if (!isFinishSplash) {
            mPos = pos;
            LogUtil.LogDByDebug("showBanner   isFinishSplash  false ");
            return;
        }
        if (isShowBanner) {
            LogUtil.LogDByDebug("showBanner   isShowBanner  true ");
            return;
        }
        isShowBanner = true;
        super.showBanner(pos, highMemory, bannerTopY);
    }

    /**
     * Same steps as showVideo(Context, int), with the scene name passed to DauAdsSdk.showVideo;
     * flag still goes to the template's two-argument showVideo.
     */
    @Override
    public void showVideo(Context context, int flag, String gameName) {
        DBTLogger.PublicLogD("DBT_AD_SDK showVideo:" + gameName);
        trackVideo(3);
        CommonUtil.setAllowShowInter(false);
        // 是否打开激励视频开关判断
        boolean isControlParam = onLineControlCloseAd("dau_no_video");
        if (isControlParam) {
            setVideoStatus(0);
            LogUtil.LogDByDebug(" on line param control no video! ");
            return;
        }

        super.showVideo(context, flag);
        LogUtil.LogDByDebug("AdsManager  showVideo game: " + gameName);
        isVideoReward = false;
        if (DauAdsSdk.getInstance().canShowVideo(context)) {
            DauAdsSdk.getInstance().showVideo(gameName);
        }

        if (!isVideoReady(context)) {
            setVideoStatus(1);
        }
    }

}
