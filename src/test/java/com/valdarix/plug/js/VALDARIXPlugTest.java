/*
 * Calls VALDARIXPlug, the static bridge that the game's JavaScript uses, and reads what it sends
 * back. Each answer is a script evaluated through CocosJavascriptJavaBridge, whose evaluated()
 * lists them; heard() and last() turn the scripts for one callback name into JSON objects. Setup
 * starts the stub server and the SDK and sets the game activity. Ad tests also call startTheGame,
 * which boots the ad managers and makes the ad's video readable by the player. They end with
 * settle(), so that pending ad loads finish inside the same test. Login, purchases, permissions,
 * feedback, statistics, GDPR, age and policy pages are checked through dialogs, started intents
 * and recorded calls.
 */
package com.valdarix.plug.js;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_NEUTRAL;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.cocos.lib.CocosJavascriptJavaBridge;
import com.valdarix.ad.manager.DbtAdSdkManager;
import com.valdarix.api.ApiTests;
import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.act.VideoAct;
import com.valdarix.api.utils.FileUtils;
import com.valdarix.common.DBTConstantReader;
import com.valdarix.common.VALDARIXConfigure;
import com.wedobest.feedback.FeedBackAct;
import com.weltaria.common.PermissionResultDelegate;
import com.weltaria.common.R;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.onlineconfig.OnlineParams;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.pay.ErrorCode;
import com.weltaria.pay.PaySqliteHelper;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import dau.ads.sdk.DauAdsSdk;
import g.h.a.c;
import payplatform.PayPlatform;
import stubserver.StubServer;

/** The bridge as the game's JavaScript calls it, on the game screen, after the app's start (initSDK with the AppKey setting). */
@RunWith(RobolectricTestRunner.class)
public class VALDARIXPlugTest {

    /**
     * Prefix of each callback script. heard() assumes a full script of the form CALL + name + "\",
     * " + JSON + ")".
     */
    private static final String CALL = "window._jsNativeCallback && window._jsNativeCallback(\"";
    private Application app;
    private Activity act;

    @Before
    public void startTheAppAndTheGameScreen() throws Exception {
        app = RuntimeEnvironment.getApplication();
        StubServer.start();
        UserAppHelper.getInstance().init(app);
        VALDARIXConfigure.initSDK(app, DBTConstantReader.getValue("AppKey"));
        OnlineParams.clear();
        // Recorded scripts are emptied, so heard() only sees this test's answers.
        CocosJavascriptJavaBridge.clear();
        act = Robolectric.buildActivity(Activity.class).setup().get();
        // The bridge's dialogs and started activities go through this activity.
        VALDARIXPlug.setGameActivity(act);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Each script the game was given through this callback, as the JSON object it carries (which must parse). */
    private static List<JSONObject> heard(String callback) throws JSONException {
        List<JSONObject> heard = new ArrayList<>();
        for (String script : CocosJavascriptJavaBridge.evaluated()) {
            // The quote closing the name is part of the match, so a callback name never matches a
            // longer name that starts with it.
            if (script.startsWith(CALL + callback + "\", ")) {
                // The JSON starts after the prefix, the name and three characters (closing quote,
                // comma, space) and ends before the last character, the closing parenthesis. For a
                // script ending in onBackPressedCallback", {"code":0}), the slice is {"code":0}.
                heard.add(new JSONObject(script.substring(CALL.length() + callback.length() + 3, script.length() - 1)));
            }
        }
        return heard;
    }

    private static JSONObject last(String callback) throws JSONException {
        List<JSONObject> heard = heard(callback);
        // Throws IndexOutOfBoundsException when the callback was never heard.
        return heard.get(heard.size() - 1);
    }

    private static void signIn(String name, int button) {
        AlertDialog page = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(page).getView()).setText(name);
        page.getButton(button).performClick();
        idle();
    }

    /** The app's ad boot, then the game's start on its screen with interstitials and videos. */
    private void startTheGame() throws Exception {
        ApiTests.start();
        // This path is the file that the ad's video player is expected to read from the local
        // directory.
        String video = FileUtils.getLocatDirPath() + "/ad.mp4"; // what the device's player reads of the ad's video
        // The video reports 2000 ms and has a frame at 2000000 µs (2 s), its end, so the player
        // finds a length and a last frame.
        ShadowMediaMetadataRetriever.addMetadata(video, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
        ShadowMediaMetadataRetriever.addFrame(video, 2000000, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // onDestory runs before init, so ads loaded in an earlier test do not answer in this one.
        DbtAdSdkManager.getInstance().onDestory(); // another test's ads
        DbtAdSdkManager.getInstance().init(app);
        VALDARIXPlug.initVALDARIX(false, false, true, true, false);
    }

    /** The next ads in after a closed one's 1 s hold, so that no answer waits for the next test. */
    private static void settle() throws Exception {
        // Running the looper 1 s lets the hold after a closed ad pass. The test then waits until
        // an interstitial and a video are ready again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        ApiTests.await(() -> DauAdsSdk.getInstance().isInterstitialReady("", "") && DauAdsSdk.getInstance().isVideoReady());
    }

    @Test
    public void startSetsTheGameScreenUpAndItsVideoRewardsThroughTheForwardedResult() throws Exception {
        startTheGame();
        assertSame(act, UserAppHelper.getInstance().getMainAct());
        // The video must be ready before playVideoAds starts the player.
        ApiTests.await(VALDARIXPlug::isVideoReady);
        VALDARIXPlug.playVideoAds();
        // The video plays in VideoAct, started for a result whose request code must come back with
        // the answer.
        ShadowActivity.IntentForResult player = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(VideoAct.class.getName(), player.intent.getComponent().getClassName());
        // the game screen forwards the player's answer, as VideoAct gives it at the video's end
        VALDARIXPlug.onActivityResult(player.requestCode, Activity.RESULT_OK, new Intent()
                .putExtra("api_id", player.intent.getIntExtra("apiId", 0))
                .putExtra("position_type", player.intent.getStringExtra("positionType")).putExtra("video_complete", true));
        // Forwarding a completed video through onActivityResult gives the game a reward callback
        // with code 0.
        assertEquals(0, last("onVideoRewardedCallback").getInt("code"));
        settle();
    }

    private View onScreen(String text) {
        // First TextView under the given root whose text equals the given text, or null if there
        // is none.
        return ApiTests.find(act.getWindow().getDecorView(), v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    @Test
    public void nativeAdGoesOnTheGameScreenTellsItsShowAndClickAndLeavesWithItsCloseOrFailsWithoutAnAd() throws Exception {
        startTheGame();
        VALDARIXPlug.showNativeAd();
        ApiTests.await(() -> onScreen("Native ad") != null);
        ViewGroup ad = (ViewGroup) onScreen("Native ad").getParent();
        // The panel and its body text must be visible, not just attached.
        assertTrue(ad.isShown() && onScreen("The text of the native ad").isShown());
        // Only direct children of the panel count, so an ImageView nested deeper does not satisfy
        // the check.
        assertNotNull(((ImageView) ApiTests.find(ad, v -> v.getParent() == ad && v instanceof ImageView)).getDrawable());
        // Each of the three callbacks arrived exactly once, with code 0; the callback's name is
        // the failure message.
        for (String callback : new String[]{"onReceiveNativeAdSuccessCallback", "onShowNativeAdCallback", "onNativeAdVisibleCallback"}) {
            assertEquals(callback, "[{\"code\":0}]", heard(callback).toString());
        }
        // a 200 dp panel at the game screen's bottom; media, icon, title, text and 打开 each in its own place
        View game = act.findViewById(android.R.id.content);
        // One string carries width, height and bottom, so a failure shows all three: a full-width
        // panel 200 high whose bottom is the game screen's height.
        assertEquals(game.getWidth() + "x200 at " + game.getHeight(), ad.getWidth() + "x" + ad.getHeight() + " at " + ad.getBottom());
        assertTrue(onScreen("打开").isShown());
        List<Rect> places = new ArrayList<>();
        // Each child's bounds are checked against every earlier child, so any two overlapping
        // children fail the test.
        for (int i = 0; i < ad.getChildCount(); i++) {
            View view = ad.getChildAt(i);
            Rect place = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            for (Rect other : places) {
                assertFalse(place + " " + other, Rect.intersects(place, other));
            }
            places.add(place);
        }
        // The panel has exactly five children, one for each of the places listed above.
        assertEquals(5, places.size());
        int[] at = new int[2];
        ad.getLocationInWindow(at);
        // A tap 20 px above the panel reaches the game and not the ad, so no click callback is
        // sent.
        ApiTests.tap(act.getWindow().getDecorView(), at[0] + ad.getWidth() / 2f, at[1] - 20); // the game above it
        idle();
        assertEquals("[]", heard("onClickNativeAdCallback").toString());
        // A tap 20 px inside the panel's top opens the in-app browser and sends one click
        // callback.
        ApiTests.tap(act.getWindow().getDecorView(), at[0] + ad.getWidth() / 2f, at[1] + 20);
        idle();
        assertEquals(InAppWebViewAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals("[{\"code\":0}]", heard("onClickNativeAdCallback").toString());
        VALDARIXPlug.removeNativeAd();
        // removeNativeAd takes the panel off the screen at once and tells the game through the
        // close callback.
        assertNull(onScreen("Native ad"));
        assertEquals("[{\"code\":0}]", heard("onNativeAdCloseCallback").toString());

        settle();
        // After settle, the ad endpoint answers with a failure, so the next native load fails.
        StubServer.serve("/dbtapi/ad", "{\"status\":\"fail\",\"msg\":\"no ad\"}");
        VALDARIXPlug.showNativeAd();
        ApiTests.await(() -> { // the adapter tells its failure a second later
            idle();
            return CocosJavascriptJavaBridge.evaluated().stream().anyMatch(s -> s.contains("onReceiveNativeAdFailedCallback"));
        });
        // Code and message are joined, so one assertion checks both fields of the last failure
        // callback.
        assertEquals("0 SDK返回错误：no ad", last("onReceiveNativeAdFailedCallback").getInt("code") + " " + last("onReceiveNativeAdFailedCallback").getString("errorMsg"));
        assertNull(onScreen("Native ad"));
        StubServer.reset();
    }

    @Test
    public void infoGetters() throws Exception {
        // Default values with no channel or AB setting.
        assertEquals(0, VALDARIXPlug.getABChannelId());
        assertEquals("official", VALDARIXPlug.getAppChannel());
        assertEquals("official", VALDARIXPlug.getChannel());
        assertEquals("", VALDARIXPlug.getGameBanhao());
        OnlineParams.set("level_cap", "40");
        assertEquals("40", VALDARIXPlug.getOnlineParamByKey("level_cap"));
        // Without a stored AF_STATUS the result is -1; once it is Organic, it is 0.
        assertEquals(-1, VALDARIXPlug.getOrganicInstall());
        SharedPreferencesUtil.getInstance().setString(app, "AF_STATUS", "Organic");
        assertEquals(0, VALDARIXPlug.getOrganicInstall());
        // Words found are returned comma-joined in the order they appear; text without any returns
        // an empty string.
        assertEquals("傻逼,滚蛋", VALDARIXPlug.checkSensitiveWord("你这傻逼快滚蛋"));
        assertEquals("", VALDARIXPlug.checkSensitiveWord("你好"));
        assertFalse(VALDARIXPlug.isLocationInEea());
    }

    @Test
    public void loginTellsTheGameItsFailureAndUserAsJsonThenSwitchesAccount() throws Exception {
        VALDARIXPlug.login();
        // The negative button cancels the login, and the game hears onLoginFaildCallback with
        // errorMsg cancelled.
        ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("cancelled", last("onLoginFaildCallback").getString("errorMsg"));
        VALDARIXPlug.login();
        signIn("alice", BUTTON_POSITIVE);
        JSONObject alice = last("onLoginSuccessCallback");
        // The platform in the user JSON follows the button that was pressed: positive here,
        // neutral for the switch.
        assertEquals("alice qq", alice.getString("nickName") + " " + alice.getString("platform"));
        // getLoginUserInfo returns the same JSON fields the success callback carried.
        assertEquals(alice.toString(), new JSONObject(VALDARIXPlug.getLoginUserInfo()).toString());
        VALDARIXPlug.switchLogin();
        signIn("bob", BUTTON_NEUTRAL);
        JSONObject bob = last("onSwitchLoginSuccessCallback");
        assertEquals("bob wx", bob.getString("nickName") + " " + bob.getString("platform"));
        // The switch's callback carries the new account, but the stored user stays the first one
        // until overrideUserInfo.
        assertEquals(alice.toString(), new JSONObject(VALDARIXPlug.getLoginUserInfo()).toString());
        VALDARIXPlug.overrideUserInfo();
        assertEquals(bob.toString(), new JSONObject(VALDARIXPlug.getLoginUserInfo()).toString());
    }

    @Test
    public void backKeyAsksTheGameForItsExitAndTheScreensPermissionAnswerAndEndAreForwarded() throws Exception {
        VALDARIXPlug.onBackPressed();
        // The back key only asks the game, through onBackPressedCallback with code 0.
        assertEquals(0, last("onBackPressedCallback").getInt("code"));
        // the consent dialog's permission request, answered through the game screen
        OnlineParams.set("OnlinePermissionLimitDays", "-1");
        List<String> results = new ArrayList<>();
        VALDARIXConfigure.requestPermissions(act, new PermissionResultDelegate() {
            public void requestPermissionsSuccess() { results.add("granted"); }
            public void requestPermissionsFail() { results.add("refused"); }
        });
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_confirm).performClick();
        idle();
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        // A denial forwarded through the game screen's handler reaches the delegate as refused.
        VALDARIXPlug.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(List.of("refused"), results);
        // the screen's end: the interstitial's show and close no longer reach the game, its result still does
        startTheGame();
        ApiTests.await(VALDARIXPlug::isInterstitialReady);
        Thread.sleep(1000); // another test's interstitial within the last second would hold this one back
        // After onDestory, the interstitial still shows and its result still reaches the game.
        VALDARIXPlug.onDestory();
        VALDARIXPlug.showInters();
        // The interstitial is closed by clicking its close text.
        ApiTests.find(act.getWindow().getDecorView(), v -> v instanceof TextView && "关闭".contentEquals(((TextView) v).getText())).performClick();
        assertEquals(1, last("showInterstitialResultCallback").getInt("result"));
        // The show and close callbacks were not sent after onDestory.
        assertEquals(0, heard("onInterstitialShowCallback").size() + heard("onInterstitialCloseCallback").size());
        settle();
    }

    @Test
    public void feedbackAndRating() throws Exception {
        VALDARIXPlug.goFeedBack();
        Intent feedback = shadowOf(act).getNextStartedActivity();
        assertEquals(FeedBackAct.class.getName(), feedback.getComponent().getClassName());
        URL form = new URL(StubServer.serverUrl() + "/feedback/index.html");
        // The feedback activity is built from the started intent, and its WebView is found in the
        // window.
        View page = ApiTests.find(Robolectric.buildActivity(FeedBackAct.class, feedback).setup().get().getWindow().getDecorView(), v -> v instanceof WebView);
        assertEquals(form.toString(), shadowOf((WebView) page).getLastLoadedUrl());
        // the form's submission, posted to its action as the page would
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(new String(form.openStream().readAllBytes(), StandardCharsets.UTF_8));
        // The form page must name an action for its submission.
        assertTrue(action.find());
        // The action is resolved against the form's URL, so a relative action posts to the same
        // server.
        HttpURLConnection post = (HttpURLConnection) new URL(form, action.group(1)).openConnection();
        post.setDoOutput(true);
        // Form-encoded body with the UTF-8 content and an empty contact field.
        post.getOutputStream().write(("content=" + URLEncoder.encode("第三关卡住了", StandardCharsets.UTF_8) + "&contact=").getBytes(StandardCharsets.UTF_8));
        // The reply echoes the submitted content, which shows the server read the body as UTF-8.
        assertTrue(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("感谢您的反馈：第三关卡住了"));
        VALDARIXPlug.goEvaluate(); // CommentType 0: the store's page, and no store on this device
        idle();
        assertEquals("当前设备没有可用的应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void durationsInMillisecondsAndEventsReachTheStatistics() {
        // The privacy agreement and initAfterPrivacy come first; the two calls below are then
        // entries 0 and 1 of c.calls.
        PrivacyHelper.enableTempAlreadyAgree();
        UserApp.getInstance().initAfterPrivacy(act);
        c.calls.clear();
        VALDARIXPlug.onDuration("level", "3", 5);
        VALDARIXPlug.onNewEvent("level_win", "{\"level\":3}");
        // The duration of 5 given in seconds arrives as 5000 ms, together with a map of the event
        // id and the label.
        assertEquals(List.of("c.d", "level", Map.of("event_id", "level", "label", "3"), 5000), c.calls.get(0));
        assertEquals(List.of("c.c", "level_win"), c.calls.get(1).subList(0, 2));
        // The event's JSON is parsed into a map, so level arrives as the integer 3 and not as
        // text.
        assertEquals(3, ((Map<?, ?>) c.calls.get(1).get(2)).get("level"));
    }

    @Test
    public void purchasesTellTheGameTheOrderThenItsResultAndUnverifiedOrdersWaitForTheGame() throws Exception {
        VALDARIXConfigure.initPayInStartAct(app);
        VALDARIXConfigure.initMainAct(act); // initVALDARIX's pay start, without the ads
        StubServer.reset();
        VALDARIXPlug.buyProduct("gem_10", "role1");
        // The first answer carries the new order with code 0. The last is the unpaid failure with
        // code -1 for the same order id.
        JSONObject order = heard("onPayResultCallback").get(0), unpaid = last("onPayResultCallback");
        assertEquals("0 -1 unpaid", order.getInt("code") + " " + unpaid.getInt("code") + " " + unpaid.getString("errorMsg"));
        assertEquals(order.getString("orderId"), unpaid.getString("orderId"));
        // Only the next purchase succeeds on the pay platform; gem_10 above failed as unpaid.
        PayPlatform.succeedNextPurchase();
        VALDARIXPlug.buyProduct("gem_60", "role1");
        // The paid order is verified, and no reply is readable behind DBTVerifyNetUtil's placeholder key: a server error
        ApiTests.await(() -> !PaySqliteHelper.getInstance(app).queryFailureAllOrder().isEmpty());
        // The paid order's verification fails with the server error code and message.
        JSONObject paid = last("onPayResultCallback");
        assertEquals("-1 " + ErrorCode.SERVER_ERR.msg, paid.getInt("code") + " " + paid.getString("errorMsg"));
        // The failed order is stored with gem_60's price of 30.
        assertEquals(30f, PaySqliteHelper.getInstance(app).queryFailureOrder(paid.getString("orderId")).get(0).productPrice, 0);
        // Exactly one verification request reached the server.
        assertEquals(1, StubServer.hits().stream().filter(hit -> hit.path.equals("/pay/verify")).count());
        VALDARIXPlug.getFailedOrders();
        JSONObject failed = last("getFailedOrdersByPlatCallback");
        // With a failed order pending, the listing has code 1 and includes that order.
        assertEquals(1, failed.getInt("code"));
        assertEquals(paid.getString("orderId"), failed.getJSONArray("FailedOrderList").getJSONObject(0).getString("orderId"));
        // Once the game reports the product as delivered, the order leaves the list, and the
        // listing answers only code 0.
        VALDARIXPlug.notifyProductResult(paid.getString("orderId"));
        VALDARIXPlug.getFailedOrders();
        assertEquals("{\"code\":0}", last("getFailedOrdersByPlatCallback").toString());
    }

    @Test
    public void gdprDialogInGameKeepsTheAnswer() {
        VALDARIXPlug.showGDPRDialogInGame();
        // Choosing not to allow stores consent 0; the -1 default shows whether anything was
        // stored.
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_notAllow).performClick();
        idle();
        assertEquals(0, SharedPreferencesUtil.getInstance().getInt(act, "dbt_gdpr_consent", -1));
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void ageLevelAndAlert() {
        // With zh-CN qualifiers the bridge reports level 8, the same as the facade.
        assertEquals(8, VALDARIXPlug.getUnderAgeLimitLevelStatic());
        VALDARIXPlug.showEligibleAgeAlertStatic();
        idle();
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void privacyPolicyAndUserAgreementPages() {
        // Both pages open in the in-app browser with local asset URLs. Each started intent is
        // taken right after its call, so privacy and terms are not mixed up.
        VALDARIXPlug.jumpToPrivacyPolicyView();
        Intent privacy = shadowOf(act).getNextStartedActivity();
        VALDARIXPlug.jumpToUserAgreementView();
        Intent terms = shadowOf(act).getNextStartedActivity();
        assertEquals(InAppWebViewAct.class.getName(), terms.getComponent().getClassName());
        assertEquals("file:///android_asset/privacy.html", privacy.getStringExtra("url"));
        assertEquals("file:///android_asset/xieyi.html", terms.getStringExtra("url"));
    }
}
