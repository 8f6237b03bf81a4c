/*
 * Calls VALDARIXConfigure, the SDK's static facade, as the game would, under Robolectric with a
 * stub server. startTheSdk starts the SDK before each test. Each test then calls one facade method
 * and checks what follows: dialogs, started intents, toasts, alarms, preferences, or callback
 * results. The listeners append plain strings to one shared results list, so tests compare the
 * whole list or read entries by position. next() polls that list for answers that arrive later,
 * running the main looper as it waits. Dialogs are answered through shadows, and idle() runs the
 * work that a click posts.
 */
package com.valdarix.common;

import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;

import com.appsflyer.AppsFlyerLib;
import com.wedobest.feedback.FeedBackAct;
import com.weltaria.common.ConstantReader;
import com.weltaria.common.LocalSettings;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.account.listener.LoginOffListener;
import com.weltaria.common.login.ISyncInfoCallback;
import com.weltaria.common.login.ISyncInfoLoginCallback;
import com.weltaria.common.login.LoginDelegate;
import com.weltaria.common.login.UserInfo;
import com.weltaria.common.onlineconfig.OnlineParams;
import com.weltaria.common.utils.DBTLogger;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.pay.PayManagerCom;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/** The facade's jobs as the game calls them, after the SDK's start with the settings' app key. */
@RunWith(RobolectricTestRunner.class)
public class VALDARIXConfigureTest {

    /**
     * Shared record of callback outcomes. JUnit builds a new test object for each test method, so
     * each test starts with an empty list.
     */
    private final List<String> results = new ArrayList<>();
    /**
     * A successful login records the user's string form, rendered with the act field at callback
     * time, so act must already be set. A failure records its flag.
     */
    private final LoginDelegate delegate = new LoginDelegate() {
        public void onLoginSuccess(UserInfo userInfo) {
            results.add(userInfo.toString(act));
        }

        public void onLoginFailed(int flag, String msg) {
            results.add("failed " + flag);
        }
    };
    /**
     * Serves both upload and download of cloud data; for a download, onSuccess adds the stored
     * JSON text.
     */
    private final ISyncInfoCallback saved = new ISyncInfoCallback() {
        public void onSuccess(String data) {
            results.add(data);
        }

        public void onFailed(int code, String msg) {
            results.add("failed " + code);
        }
    };
    /**
     * Records the permission outcome as granted or refused. Tests that also set a privacy listener
     * expect its entry before this one.
     */
    private final PermissionResultDelegate permissions = new PermissionResultDelegate() {
        public void requestPermissionsSuccess() {
            results.add("granted");
        }

        public void requestPermissionsFail() {
            results.add("refused");
        }
    };
    private Application app;
    private Activity act;

    @Before
    public void startTheSdk() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        // As the app's start: the Application is kept before the settings are read.
        UserAppHelper.getInstance().init(app);
        // The SDK is started with the AppKey setting after the helper has the Application.
        VALDARIXConfigure.initSDK(app, DBTConstantReader.getValue("AppKey"));
        // Each test starts with no online parameters; tests that set some also clear them in
        // finally.
        OnlineParams.clear();
        // A fresh activity that is created, started and resumed, used as the host for dialogs and
        // started intents.
        act = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void idle() {
        // Advances the paused main looper by 100 ms of shadow time and runs the tasks that fall
        // due, such as dialog results and posted toasts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The player types the account name on the sign-in page and presses a platform's button. */
    private static void signInAs(String name, int button) {
        // The sign-in page must be the latest alert dialog, with an EditText as its custom view;
        // otherwise the cast fails.
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(page).getView()).setText(name);
        page.getButton(button).performClick();
        idle();
    }

    /**
     * Returns the first result added after the call. The loop polls up to 500 times, sleeping 10
     * ms and idling the looper each time: about 5 s of real time and 50 s of looper time. If
     * nothing arrives, results.get(n) throws IndexOutOfBoundsException.
     */
    private String next() throws InterruptedException {
        int n = results.size();
        for (int i = 0; i < 500 && results.size() == n; i++) {
            Thread.sleep(10);
            idle();
        }
        return results.get(n);
    }

    @Test
    public void signsInWithTheSettingsPlatformsThenSwitchesAccount() {
        // loginInit is called before the first login, as it is in the account-deletion test.
        VALDARIXConfigure.loginInit();
        VALDARIXConfigure.login(act, delegate);
        // The positive button signs in on one platform; the switch below uses the neutral button
        // for another.
        signInAs("alice", BUTTON_POSITIVE);
        VALDARIXConfigure.switchLogin(act, delegate);
        signInAs("bob", BUTTON_NEUTRAL);
        // After switchLogin, the stored user is still the first account. Only overrideUserInfo
        // replaces it with the switched account, whose string is results.get(1).
        assertEquals(results.get(0), VALDARIXConfigure.getUserInfo(act).toString(act));
        VALDARIXConfigure.overrideUserInfo(act);
        assertEquals(results.get(1), VALDARIXConfigure.getUserInfo(act).toString(act));
    }

    @Test
    public void savesTheGameToTheCloudAndBack() throws Exception {
        // The device gets a fixed Android ID before the device login is made.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-9");
        VALDARIXConfigure.login(new ISyncInfoLoginCallback() {
            public void onLoginSuccess(String uid) {
                results.add(uid);
            }

            public void onLoginFailed(int code, String msg) {
                results.add("failed " + code);
            }
        });
        // The uid is whatever the login callback added first. A failure would add "failed <code>"
        // and be passed on as the uid.
        String uid = next();
        VALDARIXConfigure.loginUpUserData(uid, "{\"level\":3}", saved);
        // The upload's answer is consumed here, so the next call to next() returns the download's
        // data and not the save's reply.
        next();
        VALDARIXConfigure.loginGetUserData(uid, saved);
        assertEquals("{\"level\":3}", next());
    }

    @Test
    public void exitShowsTheGamesPromptWhereThePayPlatformHasNoExit() {
        // The exit callback has already run when the assertion reads results, with no dialog
        // answered in between.
        VALDARIXConfigure.exit(act, () -> results.add("exit"));
        assertEquals(List.of("exit"), results);
    }

    @Test
    public void feedbackPageAndRating() throws Exception {
        VALDARIXConfigure.showFeedback(act);
        assertEquals(FeedBackAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // CommentType 0: the store's page, and no store on this device.
        VALDARIXConfigure.goEvaluate(act);
        // The toast is posted, so the looper must run before its text can be read.
        idle();
        assertEquals("当前设备没有可用的应用市场", ShadowToast.getTextOfLatestToast());
        // CommentType 1 here and online: the in-app review, found by its name.
        LocalSettings.set("CommentType", "1");
        // LocalSettings.set changes the setting for the whole process, so finally restores
        // CommentType 0 even when an assertion fails.
        try {
            VALDARIXConfigure.goEvaluate(act);
            assertEquals("https://play.google.com/store/apps/details?id=" + act.getPackageName(),
                    shadowOf(act).getNextStartedActivity().getDataString());
        } finally {
            LocalSettings.set("CommentType", "0");
        }
    }

    @Test
    public void sharesTheMessageWithTheStoreLink() {
        VALDARIXConfigure.share(act, "Share", "Play with me");
        // The started activity is a chooser-style intent; the send intent it wraps is its
        // EXTRA_INTENT.
        Intent shared = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals("Play with me\nhttp://sj.qq.com/myapp/detail.htm?apkName=" + act.getPackageName(),
                shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deletingTheAccountSignsThePlayerOut() {
        VALDARIXConfigure.loginInit();
        VALDARIXConfigure.login(act, delegate);
        signInAs("alice", BUTTON_POSITIVE);
        // Deletion runs through the listener's success path, which calls the static success
        // handler. The confirm dialog's positive button below starts it.
        VALDARIXConfigure.doAccountLoginOffStatic(new LoginOffListener() {
            public void onLoginOffSuccess() {
                VALDARIXConfigure.doAccountLoginOffSuccessStatic();
            }

            public void onLoginOffFailed(String msg) {
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
        idle();
        // Once the player is signed out, getUserInfo returns null.
        assertNull(VALDARIXConfigure.getUserInfo(act));
    }

    @Test
    public void serverTimeInTheServersTimeZone() {
        // The server time must be within one minute of the device clock.
        assertTrue(Math.abs(VALDARIXConfigure.getServerTimeStatic() - System.currentTimeMillis()) < 60000);
        // The stand-in server's zone is GMT+08:00.
        assertEquals(8 * 3600000.0, VALDARIXConfigure.getServerTimeByServerTimeZoneStatic() - VALDARIXConfigure.getServerTimeStatic(), 1000);
    }

    @Test
    public void aNotificationIsScheduledUntilCleared() {
        // The shadow of the application's AlarmManager lists the alarms scheduled through it.
        ShadowAlarmManager alarms = shadowOf(app.getSystemService(AlarmManager.class));
        VALDARIXConfigure.showDelayNotification("Come back");
        // One notification text gives one alarm. Clearing with the same text cancels it, so the
        // count drops back to zero.
        assertEquals(1, alarms.getScheduledAlarms().size());
        VALDARIXConfigure.clearLocalNotification("Come back");
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void theGamesAppsFlyerChannelAndUidAreKept() {
        VALDARIXConfigure.setAFChannel("video");
        VALDARIXConfigure.setAFUid("u42");
        SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance();
        // Both preference values are joined by a space, so one assertion checks the channel and
        // the uid.
        assertEquals("video u42", prefs.getString(app, "AF_GAME_CHANNEL", "") + " " + prefs.getString(app, "AF_GAME_UID", ""));
    }

    @Test
    public void theLogSwitch() {
        VALDARIXConfigure.setLogEnabled(true);
        assertTrue(DBTLogger.isShowLog());
        VALDARIXConfigure.setLogEnabled(false);
        assertFalse(DBTLogger.isShowLog());
    }

    @Test
    public void anEventSyncedToAppsFlyer() {
        // The AppsFlyerLib instance outlives a single test, so its recorded events are emptied
        // first.
        AppsFlyerLib.getInstance().events.clear();
        VALDARIXConfigure.onNewEventSyncAF("level_win", "{\"level\":3}");
        // Only the event name is checked, as the key of the first recorded entry.
        assertEquals("level_win", AppsFlyerLib.getInstance().events.get(0).getKey());
    }

    @Test
    public void thePublicationNumberFromTheSettings() throws Exception {
        // With no BanhaoCode setting the result is an empty string; finally sets the setting back
        // to empty for later tests.
        assertEquals("", VALDARIXConfigure.getGameBanhaoCode());
        LocalSettings.set("BanhaoCode", "ISBN 978-7-0000-0000-0");
        try {
            assertEquals("ISBN 978-7-0000-0000-0", VALDARIXConfigure.getGameBanhaoCode());
        } finally {
            LocalSettings.set("BanhaoCode", "");
        }
    }

    @Test
    public void agreeingLeadsToThePermissionRequestThenTheGame() throws Exception {
        // The online permission limit is set for this test only and cleared in finally.
        OnlineParams.set("OnlinePermissionLimitDays", "-1");
        try {
            // The privacy listener fires before the permission outcome, so the expected order is
            // assent, then granted.
            VALDARIXConfigure.setPrivacyDialogListener(() -> results.add("assent"));
            VALDARIXConfigure.requestPermissions(act, permissions);
            idle();
            // Confirming the consent dialog leads to the system permission request that is read
            // next.
            ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
            idle();
            // The Activity forwards the system's answer.
            ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
            // The request code and permissions come from the recorded request, so the facade
            // matches this answer to its own request.
            VALDARIXConfigure.requestPermissionsResult(request.requestCode, request.requestedPermissions,
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(List.of("assent", "granted"), results);
        } finally {
            OnlineParams.clear();
        }
    }

    @Test
    public void theV2FlowWithoutAPermissionLimitEntersTheGameAtOnce() throws Exception {
        LocalSettings.set("useAppCommonInfoPage", "true");
        try {
            VALDARIXConfigure.setPrivacyDialogListener(() -> results.add("assent"));
            VALDARIXConfigure.requestPermissions(act, permissions);
            // In this flow both callbacks have already run when requestPermissions returns, and no
            // system request is recorded.
            assertEquals(List.of("assent", "granted"), results);
            assertNull(shadowOf(act).getLastRequestedPermission());
        } finally {
            LocalSettings.set("useAppCommonInfoPage", "false");
        }
    }

    @Test
    public void aDomesticAppSkipsTheGdprDialogAtLaunch() {
        // The callback receives code 1 with the message not in EEA, and no dialog is answered
        // first.
        VALDARIXConfigure.showGDPRDialogInLuncher(act, (code, requestCode, msg) -> results.add(code + " " + msg));
        assertEquals(List.of("1 not in EEA"), results);
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void theAgeLevelAndAlertOnAChineseDevice() {
        // With zh-CN qualifiers, the under-age limit level is 8.
        assertEquals(8, VALDARIXConfigure.getUnderAgeLimitLevelStatic());
        VALDARIXConfigure.showEligibleAgeAlertStatic();
        idle();
        // The alert is a popup window shown on the application, found through its shadow.
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    public void anUnpaidPurchaseFails() {
        // The purchase starts after initMainAct has been given the test activity.
        VALDARIXConfigure.initMainAct(act);
        VALDARIXConfigure.buyProduct("gem_10", "role1", new PayManagerCom.NewOrderInfoCallback() {
            public void startNewOrderCallback(String orderId) {
            }

            public void platSucceedCallback(String orderId, String productId) {
                results.add("paid");
            }

            public void payFailedCallback(String orderId, String msg) {
                results.add(msg);
            }
        });
        // The failure arrives before buyProduct's caller asserts, and nothing else is recorded;
        // platSucceedCallback never adds paid.
        assertEquals(List.of("unpaid"), results);
    }

    @Test
    public void productInfoOfTheProductsThePayPlatformKnows() {
        // Loading gem_10 also makes no_ads readable, so the pay platform's known products are
        // loaded together. An unknown product reads back as an empty string.
        VALDARIXConfigure.loadProductInfo("gem_10");
        assertEquals("{\"productId\":\"gem_10\",\"productDesc\":\"10 gems\",\"productPrice\":6.0}", VALDARIXConfigure.getProductInfoStatic("gem_10"));
        assertEquals("{\"productId\":\"no_ads\",\"productDesc\":\"No ads\",\"productPrice\":18.0}", VALDARIXConfigure.getProductInfoStatic("no_ads"));
        VALDARIXConfigure.loadProductInfo("gem_999");
        assertEquals("", VALDARIXConfigure.getProductInfoStatic("gem_999"));
    }
}
