/*
 * Checks where PrivacyHelper's static page methods send the user for a domestic app and for the
 * SDK app type. It also checks how its consent queries follow the stored agreement flag and the
 * background state. Before each test, setUp initialises UserAppHelper, clears the app type,
 * registers PrivacyManagerImp with DBTClient and builds a fresh activity. Page targets are read
 * from the shadow's queue of started intents. The zh-rCN qualifier runs everything under a
 * simplified-Chinese locale.
 */
package com.weltaria.common.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.lorlatra.common.dbtprivacy.ui.PrivacyManagerImp;
import com.valdarix.api.act.InAppWebViewAct;
import com.wedobest.feedback.FeedBackAct;
import com.weltaria.common.AppType;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.PrivacyManager;
import com.weltaria.common.managers.PrivacyV2Manager;
import com.weltaria.common.onlineconfig.OnlineParams;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh-rCN")
public class PrivacyHelperTest {

    private Activity activity;

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        // A null app type is the domestic case used by the first half of
        // pagesOpenInTheAppsActivities; the second half switches to SDK.
        UserAppHelper.setAppType(null);
        // Registered by class name, so DBTClient.getManager(PrivacyManager.class) resolves to this
        // implementation.
        DBTClient.registerManager(PrivacyManager.class, PrivacyManagerImp.class.getName());
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Takes the next started intent off the queue, asserts its target class and returns its url
     * extra; if nothing was started, the intent is null and the call throws.
     */
    private String nextPage(Class<?> expected) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent.getStringExtra("url");
    }

    @Test
    public void pagesOpenInTheAppsActivities() throws Exception {
        // A domestic app: the page chooses its own content, here the asset page.
        PrivacyHelper.gotoPrivacyPolicyStatic(activity);
        // Peeking leaves the intent in the queue, so nextPage can still consume and check it while
        // this copy builds the page.
        Intent intent = shadowOf(activity).peekNextStartedActivity();
        nextPage(FeedBackAct.class);
        Activity page = Robolectric.buildActivity(FeedBackAct.class, intent).setup().get();
        // The content root of the built FeedBackAct holds the WebView as its second child, and its
        // last loaded URL shows which page was chosen.
        ViewGroup root = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("file:///android_asset/privacy.html", shadowOf((WebView) root.getChildAt(1)).getLastLoadedUrl());

        // The SDK: the local page, then the online one where it is set.
        UserAppHelper.setAppType(AppType.SDK);
        PrivacyHelper.gotoTermsServiceStatic(activity);
        assertEquals("file:///android_asset/xieyi.html", nextPage(InAppWebViewAct.class));
        PrivacyHelper.gotoPrivacyForeignStatic(activity);
        assertEquals("file:///android_asset/privacy_google.html", nextPage(InAppWebViewAct.class));
        // OnlineParams.set serves this key and waits until the agent reports it, so the foreign
        // terms page sees the online URL.
        OnlineParams.set("TermsServiceUrl_google", "http://localhost:18480/terms.html");
        try {
            PrivacyHelper.gotoTermsServiceForeignStatic(activity);
            assertEquals("http://localhost:18480/terms.html", nextPage(InAppWebViewAct.class));
        } finally {
            // Restores the server's own parameters, so later tests do not inherit the online terms
            // URL.
            OnlineParams.clear();
        }
    }

    @Test
    public void consentStateFollowsTheManager() throws Exception {
        // The private static field keeps agreement across tests in one process; setting it false
        // by reflection clears it.
        Field alreadyAgree = PrivacyHelper.class.getDeclaredField("alreadyAgree");
        alreadyAgree.setAccessible(true);
        alreadyAgree.set(null, false);
        assertFalse(PrivacyHelper.isAllowCollectUserInfoNorLogError());
        // commit writes synchronously, so the flag is in the DBTPrivacy preferences before the
        // next query reads them.
        activity.getSharedPreferences("DBTPrivacy", 0).edit().putBoolean("alreadyAgreeFlag", true).commit();
        assertTrue(PrivacyHelper.allowCollectUserInfo());

        assertTrue(PrivacyHelper.isShowPrivacy(activity));
        assertFalse(PrivacyHelper.isShowForeignPrivacy(activity));
        // Occasion limitation follows the background flag set here: true while marked as
        // backgrounded, false once cleared.
        PrivacyHelper.setAppEnterBackgroundState(true);
        assertTrue(PrivacyHelper.getOccasionLimitation());
        PrivacyHelper.setAppEnterBackgroundState(false);
        assertFalse(PrivacyHelper.getOccasionLimitation());

        // The V2 flow (useAppCommonInfoPage) goes to PrivacyV2ManagerTest.
        List<Integer> codes = new ArrayList<>();
        DBTClient.getManager(PrivacyV2Manager.class).showPrivacy(activity, (code, msg) -> codes.add(code));
        DBTClient.getManager(PrivacyV2Manager.class).enterConfirmPage(activity, (code, msg) -> codes.add(code));
        // RESULT_FIRST_USER (1) comes from showPrivacy and then 0 from enterConfirmPage; the list
        // is read straight after, so both callbacks ran synchronously.
        assertEquals(Arrays.asList(Activity.RESULT_FIRST_USER, 0), codes);
    }
}
