/*
 * Drives the real launch path under Robolectric with GameApp as the Application. LauncherAct
 * starts on the StartAct template with the consent or GDPR dialog; a tap on agree lets the welcome
 * screen count its steps. ActManager then switches the same activity to the GameAct template. The
 * main looper is advanced by hand, interleaved with real sleeps so network replies from StubServer
 * can land. After each test, settle waits until requests stop and resets AppsFlyer state. await
 * and agree are package-visible and reused by AppStart.
 */
package com.weltaria.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.plug.js.VALDARIXPlug;
import com.weltaria.common.LocalSettings;
import com.weltaria.common.act.v2.ActManager;
import com.weltaria.common.act.v2.LauncherAct;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.UnionIdUtils;
import com.weltaria.route.WelcomeActImp;
import com.weltaria.route.WelcomeActRoute;
import com.weltaria.third.manager.AppsFlyerCommon;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import g.h.a.c;
import stubserver.StubServer;

/** The app's start as the system runs it: the Application, the launcher and its two templates. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GameApp.class)
public class AppStartTest {

    /**
     * Kept so tests can drive pause, resume and configuration changes on the same activity.
     */
    private ActivityController<LauncherAct> launcher;
    private LauncherAct act;

    /** Before the Application, whose onCreate queues the in-house ads' config request. */
    @BeforeClass
    public static void server() throws Exception {
        StubServer.start();
    }

    /** The launcher, up to the consent dialog. */
    private Dialog launch() throws Exception {
        launcher = Robolectric.buildActivity(LauncherAct.class).setup();
        act = launcher.get();
        // Runs the work posted during setup, so the dialog exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The most recent dialog is the consent dialog for a domestic build and the GDPR dialog in
        // the EEA test.
        return ShadowDialog.getLatestDialog();
    }

    /** Advances the clock a step of the welcome screen at a time, as the network answers. */
    static void await(BooleanSupplier done, int steps) throws InterruptedException {
        // Ends as soon as done is true or after steps rounds, which moves the clock by at most
        // steps × ANI_INTERVAL. The real 25 ms sleep lets background replies arrive. await never
        // fails itself, so callers assert afterwards.
        for (int i = 0; i < steps && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(WelcomeActImp.ANI_INTERVAL));
            Thread.sleep(25);
        }
    }

    /** A tap on the consent dialog's agree button (it answers 60 ms later). */
    static void agree(Dialog consent) {
        consent.findViewById(R.id.alert_confirm).performClick();
        // The 100 ms step covers the dialog's 60 ms delay, so its answer has run when this
        // returns.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void agreeUntilTheGame(Dialog consent) throws InterruptedException {
        agree(consent);
        await(() -> ActManager.getInstance().isGameActExist(), 100);
        // GameAct is a template shown in the same LauncherAct, not a new activity.
        assertTrue(ActManager.getInstance().getCurrentTemplate() instanceof GameAct);
    }

    private static long told(String call) {
        // Counts the JavaScript strings handed to the bridge that contain the given call text.
        return CocosJavascriptJavaBridge.evaluated().stream().filter(s -> s.contains(call)).count();
    }

    @Test
    public void theLauncherReachesTheStartTemplateWithTheConsentDialog() throws Exception {
        Dialog consent = launch();
        assertTrue(ActManager.getInstance().getCurrentTemplate() instanceof StartAct);
        // ActManager holds the launcher activity itself.
        assertSame(act, ActManager.getInstance().getAct());
        assertTrue(consent.isShowing());
        assertTrue(consent.findViewById(R.id.alert_confirm).isShown());
    }

    @Test
    public void consentLeadsToTheGameTemplateWhichTheBridgeShows() throws Exception {
        Dialog consent = launch();
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        // Before consent, AppsFlyer has neither a customer user id nor any event.
        assertFalse(af.given.containsKey("CustomerUserId"));
        assertTrue(af.events.isEmpty());
        // After consent, the stored id is joined to the device id with '|' to form the customer
        // user id, e.g. deviceId|dbt-7.
        UnionIdUtils.setDbtId(act, "dbt-7");
        agreeUntilTheGame(consent);
        assertEquals(DevicesUtils.getDeviceId() + "|dbt-7", af.given.get("CustomerUserId"));
        assertFalse(af.events.isEmpty());
        assertSame(act, VALDARIXPlug.getGameActivity());
        TextView game = (TextView) ((ViewGroup) act.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(act.getString(R.string.game_view_standin), game.getText().toString());
    }

    @Test
    public void theBackKeyAndAVideosResultReachTheBridge() throws Exception {
        agreeUntilTheGame(launch());
        // Drops what the bridge recorded during launch, so told counts only the messages from here
        // on.
        CocosJavascriptJavaBridge.clear();
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // A full down/up pair sends onBackPressedCallback to the bridge once, and the activity
        // stays open.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, told("\"onBackPressedCallback\", {\"code\":0}"));
        assertFalse(act.isFinishing());

        String video = FileUtils.getLocatDirPath() + "/ad.mp4"; // the player's reading of the ad's video
        // The retriever shadow gets a 2000 ms duration and a frame at 2,000,000 µs (2 s) for the
        // ad's video path, so reading the video needs no real file.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        VALDARIXPlug.initVALDARIX(false, false, false, true, false); // the game's first call
        // Polls until a video ad reports ready; the assertion below fails if it never does.
        await(VALDARIXPlug::isVideoReady, 100);
        assertTrue(VALDARIXPlug.isVideoReady());
        VALDARIXPlug.playVideoAds();
        ShadowActivity.IntentForResult player = shadowOf(act).getNextStartedActivityForResult();
        // Copies the api id and position type from the player's launch intent and marks the video
        // complete, as a finished watch returns it.
        Intent watched = new Intent().putExtra("api_id", player.intent.getIntExtra("apiId", 0))
                .putExtra("position_type", player.intent.getStringExtra("positionType")).putExtra("video_complete", true);
        // Delivering RESULT_OK to the launcher sends onVideoRewardedCallback with code 0 exactly
        // once.
        shadowOf(act).receiveResult(player.intent, Activity.RESULT_OK, watched);
        assertEquals(1, told("\"onVideoRewardedCallback\", {\"code\":0}"));
    }

    @Test
    public void theGameScreenCountsUmengSessionsAndKeepsThroughARotation() throws Exception {
        agreeUntilTheGame(launch());
        // Reaching the game screen records a b.q entry with the activity.
        assertTrue(c.calls.contains(Arrays.asList("b.q", act)));
        c.calls.clear();
        // A pause then a resume record exactly c.h and then c.i, each with the activity.
        launcher.pause().resume();
        assertEquals(Arrays.asList(Arrays.asList("c.h", act), Arrays.asList("c.i", act)), c.calls);

        // Copies the current configuration and swaps width and height with landscape orientation,
        // which amounts to a rotation.
        Configuration turned = new Configuration(act.getResources().getConfiguration());
        turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
        turned.screenWidthDp = turned.screenHeightDp;
        turned.screenHeightDp = act.getResources().getConfiguration().screenWidthDp;
        // Robolectric recreates an activity on a configuration change unless it handles the change
        // itself; getting the same instance back shows no recreation happened.
        assertSame(act, launcher.configurationChange(turned).get());
        assertTrue(ActManager.getInstance().getCurrentTemplate() instanceof GameAct);
        assertSame(act, VALDARIXPlug.getGameActivity());
    }

    /** A foreign build on a device in the EEA: GDPR first, then the privacy step (no dialog for a foreign build). */
    @Test
    @Config(qualifiers = "de-rDE")
    public void aForeignBuildInTheEeaAsksGdprBeforeTheConsent() throws Exception {
        // AppLocation 1 selects the foreign build; the finally block puts back 0, so other tests
        // run as domestic.
        LocalSettings.set("AppLocation", "1");
        try {
            Dialog gdpr = launch();
            // While the GDPR dialog shows, the welcome screen is not ready and AppsFlyer has no
            // customer id.
            assertFalse(WelcomeActImp.getInstance().isInitReady());
            assertFalse(AppsFlyerLib.getInstance().given.containsKey("CustomerUserId"));
            // The GDPR dialog's agree button also has the id alert_confirm, so the same tap helper
            // works.
            agreeUntilTheGame(gdpr);
            // Consent is stored as 1 under dbt_gdpr_consent; the default -1 would mean it was
            // never stored.
            assertEquals(1, SharedPreferencesUtil.getInstance().getInt(act, "dbt_gdpr_consent", -1));
            assertTrue(AppsFlyerLib.getInstance().given.containsKey("CustomerUserId"));
        } finally {
            LocalSettings.set("AppLocation", "0");
        }
    }

    @Test
    public void theWelcomeRouteKeepsTheWelcomeScreensState() throws Exception {
        WelcomeActRoute route = WelcomeActRoute.getInstance();
        // The route and the welcome implementation are one object, so settings made through the
        // route reach the welcome screen.
        assertSame(WelcomeActImp.getInstance(), route);
        route.setShowMaxTime(act, 2000);
        try {
            Dialog consent = launch();
            // With the 2000 ms maximum set above, the welcome screen runs 4 animation steps; the
            // finally block sets 5000 back.
            assertEquals(4, route.getTotalAniCounter(act));
            assertTrue(route.checkContextIsWelcomeAct(act));
            assertFalse(route.checkContextIsWelcomeAct(RuntimeEnvironment.getApplication()));
            // No step counts before the consent: the welcome screen waits for it.
            await(() -> false, 8);
            // Eight steps pass, yet the screen is still not ready and still current.
            assertFalse(WelcomeActImp.getInstance().isInitReady());
            assertTrue(route.checkContextIsWelcomeAct(act));
            agree(consent);
            // The agree tap alone makes the welcome screen ready.
            assertTrue(WelcomeActImp.getInstance().isInitReady());
            // Three of the four steps keep the welcome screen; the fourth, below, ends it and the
            // game template takes over.
            await(() -> false, 3);
            assertTrue(route.checkContextIsWelcomeAct(act));
            await(() -> false, 1);
            assertFalse(route.checkContextIsWelcomeAct(act));
            assertTrue(ActManager.getInstance().isGameActExist());
        } finally {
            route.setShowMaxTime(act, 5000);
        }
    }

    /** Every answer of the stand-in server in, as Volley holds a request back while the last answer for its URL waits. */
    @After
    public void settle() throws Exception {
        // Repeats until a 300 ms wait plus a looper idle brings no new hits, so no reply lands in
        // the next test.
        int hits;
        do {
            hits = StubServer.hits().size();
            Thread.sleep(300);
            shadowOf(Looper.getMainLooper()).idle();
        } while (hits != StubServer.hits().size());
        // AppsFlyer starts once per process: the next test's as a new process's
        Field af = AppsFlyerCommon.class.getDeclaredField("instance");
        af.setAccessible(true);
        // Nulling the static instance makes the next test's start create a new AppsFlyerCommon.
        af.set(null, null);
        // AppsFlyerLib's instance outlives the test, so its recorded values and events are emptied
        // too.
        AppsFlyerLib.getInstance().given.clear();
        AppsFlyerLib.getInstance().events.clear();
    }
}
