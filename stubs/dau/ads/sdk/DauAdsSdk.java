/*
 * Stand-in for the ad mediation SDK's core, DauAdsSdk (an ad service that can't be had here). It keeps
 * the adapter classes it is handed for each ad type ("app", "banner",
 * "inters", "splash", "video", "native") and the listeners it is given. For an ad it creates an
 * adapter of the first class of the type that builds, with this stand-in's one platform (PLAT_ID, ids
 * "1,1": the in-house ads), asks it to load and to show, and passes its notify* calls on to the
 * listener of the type. One ad of a type at a time; a closed interstitial or video is released and
 * the next one loaded, a failed one is released and loaded again at the next request. No waterfall,
 * no frequency rules (canShow* always allow), no server config, no statistics.
 */
package dau.ads.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;

import com.jh.listenser.DAUFeedNativeCoreListener;
import com.jh.listenser.DAUSplashCoreListener;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import adsdk.core.managers.AdsManager;
import dau.ads.listener.BannerAdsListener;
import dau.ads.listener.InterstitialAdsListener;
import dau.ads.listener.VideoAdsListener;
import dau.ads.utils.LogUtil;
import dbt.config.AdContext;
import dbt.config.PlatformConfig;
import dbt.listener.AdCoreListener;
import dbt.listener.VideoCoreListener;

public class DauAdsSdk {

    /** The platform of every ad type: the in-house ads (dbt.adapter.DbtIdProvider gives its apiId). */
    private static final int PLAT_ID = 527;
    private static final String BANNER = "banner", INTERS = "inters", SPLASH = "splash", VIDEO = "video", NATIVE = "native";
    private static DauAdsSdk instance;

    private final HashMap<String, List<Class<?>>> adapterClasses = new HashMap<>();
    private final HashMap<String, Object> listeners = new HashMap<>();
    private final HashMap<String, DauAdapter> adapters = new HashMap<>();
    private Context context;
    private boolean bannerWanted;

    public static synchronized DauAdsSdk getInstance() {
        if (instance == null) {
            instance = new DauAdsSdk();
        }
        return instance;
    }

    // ---- start

    public void initManagerClass(HashMap<String, AdsManager> managerClass) {
        LogUtil.LogDByDebug("initManagerClass " + managerClass.keySet());
    }

    public void initAdapterClass(HashMap<String, List<Class<?>>> adapterClass) {
        adapterClasses.putAll(adapterClass);
        LogUtil.LogDByDebug("initAdapterClass " + adapterClasses);
    }

    public void initApplication(Application application) {
        LogUtil.LogDByDebug("initApplication, app adapters " + adapterClasses.get("app"));
    }

    /** The Activity the ads show in. */
    public void initAds(Context context) {
        setContext(context);
    }

    public void startRquestAds(Context context) {
        setContext(context);
    }

    public void initInGameFirstSceneLoadEnd(Context context) {
        setContext(context);
    }

    private void setContext(Context context) {
        if (context instanceof Activity) {
            this.context = context;
        }
    }

    // ---- banner

    public void initBanner(Context context, BannerAdsListener listener) {
        setContext(context);
        listeners.put(BANNER, listener);
    }

    /** The bar of this stand-in sits at the bottom, whatever the position. */
    public void showBanner(int position, boolean highMemory, int topY) {
        bannerWanted = true;
        DauAdapter banner = adapters.get(BANNER);
        if (banner == null) {
            load(BANNER, context, null);
        } else if (banner.isLoaded()) {
            banner.startShowAd();
        }
    }

    public void hiddenBanner() {
        bannerWanted = false;
        release(BANNER);
    }

    public boolean canShowBanner() {
        return true;
    }

    public int getBannerHeight() {
        DauAdapter banner = adapters.get(BANNER);
        return banner == null || banner.adsView == null ? 0 : banner.adsView.getHeight();
    }

    // ---- interstitial

    public void initInterstitial(Context context, InterstitialAdsListener listener) {
        setContext(context);
        listeners.put(INTERS, listener);
    }

    public void loadInterstitial() {
        load(INTERS, context, null);
    }

    public boolean isInterstitialReady(String gameName, String type) {
        return isReady(INTERS);
    }

    public boolean canShowIntertitial(Context context, String gameName, String type) {
        return true;
    }

    public void showInterstitial(String gameName) {
        show(INTERS);
    }

    public void showGamePlayInterstitial(String gameName) {
        show(INTERS);
    }

    public void setIntersClose(String gameName, String type) {
        LogUtil.LogDByDebug("setIntersClose " + gameName + " type " + type);
    }

    // ---- rewarded video

    public void initVideo(Context context, VideoAdsListener listener) {
        setContext(context);
        listeners.put(VIDEO, listener);
    }

    public void loadVideo() {
        load(VIDEO, context, null);
    }

    public boolean isVideoReady() {
        return isReady(VIDEO);
    }

    public boolean canShowVideo(Context context) {
        return true;
    }

    public void showVideo() {
        show(VIDEO);
    }

    public void showVideo(String gameName) {
        show(VIDEO);
    }

    public void setVideoClose() {
        LogUtil.LogDByDebug("setVideoClose");
    }

    public void setVideoRequest() {
        setVideoRequest("");
    }

    public void setVideoRequest(String gameName) {
        LogUtil.LogDByDebug("video request " + gameName);
    }

    public void setVideoBack() {
        setVideoBack("");
    }

    public void setVideoBack(String gameName) {
        LogUtil.LogDByDebug("video back " + gameName);
    }

    public void setVideoClick() {
        setVideoClick("");
    }

    public void setVideoClick(String gameName) {
        LogUtil.LogDByDebug("video click " + gameName);
    }

    // ---- splash and native, asked for by the app's start and by a host of native ads

    /** Loads a splash into root (or over the whole Activity, as the adapter decides); it shows as it loads. */
    public void showSplash(ViewGroup root, Context context, DAUSplashCoreListener listener) {
        release(SPLASH);
        listeners.put(SPLASH, listener);
        load(SPLASH, context, root);
    }

    /** Loads a native ad; it comes to the listener as the map of its views and texts. */
    public void loadNative(Context context, DAUFeedNativeCoreListener listener) {
        release(NATIVE);
        listeners.put(NATIVE, listener);
        load(NATIVE, context, null);
    }

    /** Shows the loaded native ad in the host's view adsView; a tap on it is the ad's click. */
    public void showNative(View adsView) {
        DauAdapter ad = adapters.get(NATIVE);
        if (ad != null && ad.isLoaded()) {
            ad.adsView = adsView;
            ad.startShowAd();
        }
    }

    // ---- the host's lifecycle

    public void StarActPause() {
        LogUtil.LogDByDebug("StarActPause");
    }

    public void StarActResume() {
        LogUtil.LogDByDebug("StarActResume");
    }

    public void pause(Context context) {
        for (DauAdapter ad : new ArrayList<>(adapters.values())) {
            ad.onPause();
        }
    }

    public void resume(Context context) {
        for (DauAdapter ad : new ArrayList<>(adapters.values())) {
            ad.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (DauAdapter ad : new ArrayList<>(adapters.values())) {
            ad.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Nothing of this stand-in takes the back key. */
    public boolean onBackPressed() {
        return false;
    }

    public void onConfigurationChanged(Context context, Configuration newConfig) {
    }

    public void onDestroy() {
        for (String type : new ArrayList<>(adapters.keySet())) {
            release(type);
        }
    }

    // ---- adapters

    private boolean isReady(String type) {
        DauAdapter ad = adapters.get(type);
        return ad != null && ad.isLoaded();
    }

    private void show(String type) {
        DauAdapter ad = adapters.get(type);
        if (ad != null && ad.isLoaded()) {
            ad.startShowAd();
        } else {
            LogUtil.LogDByDebug("show " + type + ": no ad ready");
        }
    }

    /** Creates and requests an ad of the type, unless one is loading, ready or showing. */
    private void load(String type, Context context, ViewGroup root) {
        if (adapters.containsKey(type)) {
            return;
        }
        Relay relay = new Relay(type);
        relay.ad = create(type, context, root, relay);
        if (relay.ad == null) {
            relay.onReceiveAdFailed("no " + type + " adapter");
            return;
        }
        adapters.put(type, relay.ad);
        if (!relay.ad.request()) {
            relay.onReceiveAdFailed(type + " adapter made no request");
        }
    }

    private void release(String type) {
        DauAdapter ad = adapters.remove(type);
        if (ad != null) {
            ad.finish();
        }
    }

    /** An adapter of the first class of the type whose constructor (splash: root first) takes these. */
    private DauAdapter create(String type, Context context, ViewGroup root, Relay relay) {
        List<Class<?>> classes = adapterClasses.get(type);
        for (Class<?> adapterClass : classes == null ? new ArrayList<Class<?>>() : classes) {
            for (Constructor<?> constructor : adapterClass.getConstructors()) {
                Class<?>[] types = constructor.getParameterTypes();
                int config = types.length - 3;
                try {
                    PlatformConfig platform = (PlatformConfig) types[config].getDeclaredConstructor().newInstance();
                    platform.platId = PLAT_ID;
                    platform.adIdVals = "1,1";
                    AdContext zone = new AdContext(NATIVE.equals(type) ? "NATIVE_BIG" : type);
                    Object[] args = config == 2 ? new Object[]{root, context, platform, zone, relay}
                            : new Object[]{context, platform, zone, relay};
                    return (DauAdapter) constructor.newInstance(args);
                } catch (ReflectiveOperationException | RuntimeException e) {
                    LogUtil.LogDByDebug("create " + adapterClass.getName() + " failed: " + e);
                }
            }
        }
        return null;
    }

    /** What the adapter of one ad reports, passed on to the listener of its type. */
    private final class Relay implements VideoCoreListener, DAUSplashCoreListener, DAUFeedNativeCoreListener {

        private final String type;
        private DauAdapter ad;

        Relay(String type) {
            this.type = type;
        }

        private Object listener() {
            return listeners.get(type);
        }

        private AdCoreListener ads() {
            return listener() instanceof AdCoreListener ? (AdCoreListener) listener() : null;
        }

        private VideoAdsListener video() {
            return listener() instanceof VideoAdsListener ? (VideoAdsListener) listener() : null;
        }

        /** Releases this ad if it is still the one of its type. */
        private void done() {
            if (ad != null && adapters.get(type) == ad) {
                release(type);
            }
        }

        @Override
        public void onReceiveAdSuccess() {
            LogUtil.LogDByDebug(type + " loaded");
            if (ads() != null) {
                ads().onReceiveAdSuccess();
            } else if (video() != null) {
                video().onVideoAdLoaded();
            }
            if (BANNER.equals(type) && bannerWanted) {
                ad.startShowAd();
            }
        }

        @Override
        public void onReceiveAdFailed(String error) {
            LogUtil.LogDByDebug(type + " failed: " + error);
            done();
            if (ads() != null) {
                ads().onReceiveAdFailed(error);
            } else if (video() != null) {
                video().onVideoAdFailedToLoad(error);
            }
        }

        @Override
        public void onShowAd() {
            if (ads() != null) {
                ads().onShowAd();
            }
        }

        @Override
        public void onClickAd() {
            if (ads() != null) {
                ads().onClickAd();
            } else if (video() != null) {
                video().onVideoAdClick();
            }
        }

        @Override
        public void onCloseAd() {
            done();
            if (ads() != null) {
                ads().onCloseAd();
            } else if (video() != null) {
                video().onVideoAdClosed();
            }
            if (INTERS.equals(type) || VIDEO.equals(type)) {
                load(type, context, null);
            }
        }

        @Override
        public void onVideoStarted() {
            if (video() != null) {
                video().onVideoStarted();
            }
        }

        @Override
        public void onVideoCompleted() {
            if (video() != null) {
                video().onVideoCompleted();
            }
        }

        @Override
        public void onVideoRewarded(String reward) {
            if (video() != null) {
                video().onVideoRewarded(reward);
            }
        }

        @Override
        public void onReceiveNativeAd(HashMap<String, Object> nativeAd) {
            if (listener() instanceof DAUFeedNativeCoreListener) {
                ((DAUFeedNativeCoreListener) listener()).onReceiveNativeAd(nativeAd);
            }
        }
    }
}
