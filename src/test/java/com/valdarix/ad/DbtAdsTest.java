/*
 * End-to-end Robolectric tests of the ad flows. boot() starts StubServer, initialises the app and
 * the ad manager, builds a screen, and has VALDARIXAds start the ads and DbtAdSdkManager request
 * them. Each test then drives a banner, interstitial, rewarded video, splash or the online switch.
 * Results are read from the JavaScript strings recorded by CocosJavascriptJavaBridge (told), views
 * found by exact text in the window, started intents, and StubServer's hits. manager and ads are
 * process-wide singletons, so boot() resets them and clears the bridge first, and settle() waits
 * after each test until loads finish and server traffic stops.
 */
package com.valdarix.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.valdarix.ad.listener.DbtSplashListener;
import com.valdarix.ad.manager.AdsClassLoaderManager;
import com.valdarix.ad.manager.AdsClassLoaderManagerTest;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.api.ApiTests;
import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.VALDARIXConfigure;
import com.valdarix.plug.js.VALDARIXAds;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.onlineconfig.OnlineParams;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dau.ads.sdk.DauAdsSdk;
import stubserver.StubServer;

/** The ad jobs as the bridge (VALDARIXPlug through VALDARIXAds) and the app's start call them, over the mediation stand-in and the ad server. */
@RunWith(RobolectricTestRunner.class)
public class DbtAdsTest {

    /** The game screen of the home test; the bridge registers it for the "home" interstitial. */
    public static class GameScreen extends Activity {
    }

    /**
     * Shared across tests; boot() calls onDestory before init so each test starts from fresh
     * manager state.
     */
    private final DbtAdSdkManager manager = DbtAdSdkManager.getInstance();
    private final VALDARIXAds ads = VALDARIXAds.getInstance();
    /**
     * Kept so the home test can pause and resume the screen.
     */
    private ActivityController<? extends Activity> controller;
    private Activity act;

    /** The app's start: the ad boot and the game screen; the bridge starts the ads there. */
    private void boot(Class<? extends Activity> screen) throws Exception {
        ApiTests.start();
        Application app = RuntimeEnvironment.getApplication();
        UserApp.getInstance().initUserApp(app);
        // The local video file the ad flow plays. The shadow retriever reports 2000 ms for it and
        // a 4x4 frame at 2,000,000 µs, the 2 s end, so an end frame can be taken.
        String video = FileUtils.getLocatDirPath() + "/ad.mp4";
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // Empties the recorded JavaScript calls, so told counts only this test's calls.
        CocosJavascriptJavaBridge.clear();
        manager.onDestory();
        manager.init(app);
        controller = Robolectric.buildActivity(screen).setup();
        act = controller.get();
        manager.initActivity(act);
        // as the bridge's initVALDARIX starts the ads
        VALDARIXConfigure.registerActivity(act);
        ads.initAds(act, true, true, true, true, false);
        // Sends the ad requests whose hits the first test waits for.
        manager.startRquestAds(act);
    }

    private View text(String text) {
        // Exact text match via contentEquals; returns the first match in the window's tree, or
        // null when none is attached.
        return ApiTests.find(act.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    /** The game's JavaScript calls of this name with this JSON so far. */
    private static long told(String call, String json) {
        // Counts recorded strings containing the call name in quotes followed by ", " and the
        // JSON. For example, ("onBannerShowCallback", "{\"code\":0}") needs
        // "onBannerShowCallback", {"code":0}. An empty json matches the call with any argument.
        return CocosJavascriptJavaBridge.evaluated().stream().filter(s -> s.contains("\"" + call + "\", " + json)).count();
    }

    /**
     * Moves the main looper clock forward by ms and runs what falls due; idle(0) runs only what is
     * due now.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /**
     * A closed ad's 1 s hold on the next interstitial, then every answer in: Volley holds a request back while
     * the last answer for its URL waits on the main looper, which the next test would not run.
     */
    @After
    public void settle() throws Exception {
        idle(1000);
        // Both ad kinds being ready again means their reloads after this test's shows are done.
        ApiTests.await(() -> DauAdsSdk.getInstance().isInterstitialReady("", "") && DauAdsSdk.getInstance().isVideoReady());
        // Loops until a 300 ms pass, with one looper run, sees no new hit. Each pass delivers
        // answers waiting on the main looper, which can release held requests and add further
        // hits.
        int hits;
        do {
            hits = StubServer.hits().size();
            Thread.sleep(300);
            idle(0);
        } while (hits != StubServer.hits().size());
    }

    @Test
    public void bootHandsTheClassLoadersAdaptersToTheMediationWhichRequestsInterstitialAndVideo() throws Exception {
        boot(Activity.class);
        // The class-loader manager registered in DBTClient is the test subclass, whose adapters
        // the mediation is given.
        assertTrue(DBTClient.getManager(AdsClassLoaderManager.class) instanceof AdsClassLoaderManagerTest);
        // Each of "insert" and "video" needs its own ad request carrying apiId=27. Both are
        // awaited because the requests go out asynchronously.
        for (String type : new String[]{"insert", "video"}) {
            ApiTests.await(() -> StubServer.hits().stream().anyMatch(h -> h.path.equals("/dbtapi/ad")
                    && h.query.contains("positionType=" + type) && h.query.contains("apiId=27")));
        }
    }

    @Test
    public void bannerShowsAfterASecondReportsItsClickAndHides() throws Exception {
        boot(Activity.class);
        // The banner view is not added at once; it appears, and the show callback fires exactly
        // once, only after 1 s of looper time.
        ads.showBanner(1);
        assertNull(text("广告"));
        idle(1000);
        assertEquals(1, told("onBannerShowCallback", "{\"code\":0}"));
        text("广告").performClick();
        assertEquals(1, told("onBannerClickCallback", "{\"code\":0}"));
        // Hiding removes the banner view from the window, so the text search returns null again.
        ads.hideBanner();
        assertNull(text("广告"));
    }

    @Test
    public void interstitialShowsTellsTheGameItsResultClickAndClose() throws Exception {
        boot(Activity.class);
        Thread.sleep(1000); // another test's interstitial call within the last second would hold this one back
        ApiTests.await(() -> ads.isInterstitialReady("game"));
        ads.showInters("game");
        assertEquals(1, told("onInterstitialShowCallback", "{\"code\":0}"));
        assertEquals(1, told("showInterstitialResultCallback", "{\"result\":1}"));
        // A tap at (3, 4) on the view with id 100 counts as an ad click and opens InAppWebViewAct.
        ApiTests.tap(act.findViewById(100), 3, 4);
        assertEquals(InAppWebViewAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, told("onInterstitialClickCallback", "{\"code\":0}"));
        text("关闭").performClick();
        assertEquals(1, told("onInterstitialCloseCallback", "{\"code\":0}"));
        assertEquals(1, told("showInterstitialCloseCallback", "{\"code\":0}"));
        // A closed interstitial is not ready again until a new one has loaded.
        assertFalse(ads.isInterstitialReady("game"));
    }

    @Test
    public void rewardedVideoPlaysAndRewards() throws Exception {
        boot(Activity.class);
        ApiTests.await(ads::isVideoReady);
        ads.playVideoAds();
        // The player is started for a result; its request code is echoed back below.
        ShadowActivity.IntentForResult player = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(VideoAct.class.getName(), player.intent.getComponent().getClassName());
        // the player's answer, as VideoAct gives it when the video has played to its end
        ads.onActivityResult(player.requestCode, Activity.RESULT_OK, new Intent().putExtra("api_id", player.intent.getIntExtra("apiId", 0))
                .putExtra("position_type", player.intent.getStringExtra("positionType")).putExtra("video_complete", true));
        // A completed video reward reaches the game exactly once.
        assertEquals(1, told("onVideoRewardedCallback", "{\"code\":0}"));
    }

    @Test
    public void homeInterstitialOnComingBackRemovesTheWelcomeOverlay() throws Exception {
        boot(GameScreen.class);
        Thread.sleep(1000);
        // With the static game setup done, the welcome overlay is added as an ImageView with a
        // background, and is found that way.
        BaseActivityHelper.initGameStatic(act);
        manager.addWelcomeImageView(act);
        View welcome = ApiTests.find(act.getWindow().getDecorView(), v -> v instanceof ImageView && v.getBackground() != null);
        assertTrue(welcome.isShown());
        ApiTests.await(() -> DauAdsSdk.getInstance().isInterstitialReady("home", "0"));
        // Without this permission, coming back would show no interstitial.
        UserApp.setAllowShowInter(true);
        // Pausing and resuming simulates coming back to the screen, which shows the "home"
        // interstitial straight away.
        controller.pause().resume();
        assertTrue(text("关闭").isShown());
        // 150 ms later, the welcome overlay has been detached from its parent.
        idle(150);
        assertNull(welcome.getParent());
        text("关闭").performClick();
        assertEquals(1, told("onInterstitialCloseCallback", "{\"code\":0}"));
        // A "home" interstitial tells the game only of its close; told with an empty JSON matches
        // any argument, so both counts must be zero.
        assertEquals(0, told("showInterstitialResultCallback", "") + told("showInterstitialCloseCallback", ""));
    }

    @Test
    public void splashAdapterThroughTheMediation() throws Exception {
        boot(Activity.class);
        List<String> seen = new CopyOnWriteArrayList<>();
        // The splash fills this container, and closing it must leave the container empty.
        FrameLayout root = new FrameLayout(act);
        act.setContentView(root);
        DauAdsSdk.getInstance().showSplash(root, act, new DbtSplashListener() {
            public void onShowAd() { seen.add("splash show"); }
            public void onClickAd() { seen.add("splash click"); }
            public void onCloseAd() { seen.add("splash close"); }
        });
        ApiTests.await(() -> seen.contains("splash show"));
        // The tap on the view with id 100 is the click; the close label then ends the splash.
        ApiTests.tap(root.findViewById(100), 3, 4);
        text("关闭").performClick();
        assertEquals(0, root.getChildCount());

        assertEquals(Arrays.asList("splash show", "splash click", "splash close"), seen);
        // The click's tracking request is sent asynchronously, so it is awaited rather than
        // counted at once.
        ApiTests.await(() -> ApiTests.tracked("e=click") == 1);
    }

    @Test
    public void onlineSwitchTurnsInterstitialsOffAndCallsWithinASecondAreDropped() throws Exception {
        boot(Activity.class);
        Thread.sleep(1000);
        ApiTests.await(() -> ads.isInterstitialReady("game"));
        manager.showInterstitial("home"); // as on coming back: nothing for the game to hear
        manager.showInterstitalView(act, "game"); // within a second: dropped
        assertEquals(0, told("showInterstitialResultCallback", ""));
        text("关闭").performClick();
        // Past the 1 s hold after closing; then a new interstitial is awaited before the switch is
        // tested.
        idle(1000);
        ApiTests.await(() -> ads.isInterstitialReady("game"));

        // With "dau_no_inter" set to "1", interstitials are off: showInters answers result 0 at
        // once and nothing is shown.
        OnlineParams.set("dau_no_inter", "1");
        try {
            ads.showInters("game");
            assertEquals(1, told("showInterstitialResultCallback", "{\"result\":0}"));
            // A "home" call while switched off adds no result callback (the count stays 1) and
            // shows no close label.
            manager.showInterstitalView(act, "home");
            assertEquals(1, told("showInterstitialResultCallback", ""));
            assertNull(text("关闭"));
        } finally {
            OnlineParams.clear();
        }
    }
}
