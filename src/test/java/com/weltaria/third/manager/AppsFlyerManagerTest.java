/*
 * Drives AppsFlyerManager and AppsFlyerCommon through a held AppsFlyer start, using the
 * AppsFlyerLib in stubs, which records setter values in given and logged events in events. The
 * test serves an online config with tt_register_type 7 from StubServer and waits for it. It then
 * clears AppsFlyerCommon's instance by reflection and sets an install referrer. Last, it checks
 * what each step leaves in AppsFlyerLib, the FirebaseAnalytics user properties and the AF_STATUS
 * preference read by status().
 */
package com.weltaria.third.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.AppType;
import com.weltaria.common.UserApp;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.onlineconfig.DBTOnlineConfigAgent;
import com.weltaria.common.utils.DevicesUtils;
import com.weltaria.common.utils.SharedPreferencesUtil;
import com.weltaria.common.utils.UnionIdUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AppsFlyerManagerTest {

    @Test
    public void delayedStartStoresTheConversionAndSendsTheEvents() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        StubServer.start();
        StubServer.reset();
        // The test waits for this value before initSDK: the loop below polls every 20 ms, at most
        // 500 times (about 10 s), until getConfigParams returns 7.
        StubServer.serve("/onlineconfig/params.json", "{\"params\":{\"tt_register_type\":\"7\"}}");
        UserApp.getInstance().initUserApp(app);
        DBTClient.getManager(FirebaseManager.class).init(app);
        DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
        for (int i = 0; i < 500 && !"7".equals(DBTOnlineConfigAgent.getConfigParams("tt_register_type")); i++) {
            Thread.sleep(20);
        }
        // AppsFlyer starts once per process, and the consent (UserApp.initAfterPrivacy) of other tests started it
        Field instance = AppsFlyerCommon.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // Clearing the static instance and emptying the recorded events lets this test count only
        // the events its own calls log.
        instance.set(null, null);
        AppsFlyerLib af = AppsFlyerLib.getInstance();
        af.events.clear();
        // From this referrer the AppsFlyerLib in stubs answers Non-organic and puts media_source
        // and campaign in the conversion map, with campaign still as spring%20sale, yet
        // AF_CAMPAIGN is later expected as spring sale.
        af.setInstallReferrer("media_source=googleadwords_int&campaign=spring%20sale");

        // An SDK install names its user by the DBT id
        UserAppHelper.setAppType(AppType.SDK);
        UnionIdUtils.setDbtId(app, "dbt-7");
        // An empty AF_STATUS after initSDK shows that no conversion has reached the app yet, so
        // the start is still held waiting for a customer id.
        AppsFlyerManager.initSDK(app, true);
        assertEquals(false, af.given.get("CollectIMEI"));
        assertEquals(1, count(af, "tt_register"));
        assertEquals("", status(app));

        // 250 s of play (kept as liveTime) passes the default delay of 4 minutes: the customer id lets the start go on
        SharedPreferencesUtil.getInstance().setString(app, "liveTime", "250");
        // The AppsFlyerLib in stubs releases the held start when setCustomerIdAndLogSession is
        // called, and that launch's conversion answer is what fills AF_STATUS, AF_CAMPAIGN and the
        // Firebase properties checked next.
        AppsFlyerCommon.getInstance().onEventOnLineTime(250L, 30);
        assertEquals(DevicesUtils.getDeviceId() + "|dbt-7", af.given.get("CustomerUserId"));
        assertEquals("Non-organic", status(app));
        assertEquals("spring sale", SharedPreferencesUtil.getInstance().getString(app, "AF_CAMPAIGN", ""));
        FirebaseAnalytics firebase = FirebaseAnalytics.getInstance(app);
        assertEquals("Purchasers", firebase.userProperties.get("user"));
        // The expected tuiguang value joins media_source and the decoded campaign with an
        // underscore: googleadwords_int + _ + spring sale.
        assertEquals("googleadwords_int_spring sale", firebase.userProperties.get("tuiguang"));
        assertEquals(1, count(af, "af_ids_compose"));

        // A later Organic answer is expected to overwrite the saved Non-organic status.
        AppsFlyerCommon.getInstance().onConversionDataSuccess(Collections.<String, Object>singletonMap("af_status", "Organic"));
        assertEquals("Organic", status(app));

        AppsFlyerCommon.getInstance().onEventRevenue(app, 2f, "gem", "g1", "USD");
        // A revenue of 2 is expected to be logged as af_revenue 1.4, that is 2 × 0.7, within 1e-6.
        assertEquals(1.4f, (Float) last(af, "in_app_purchase").get("af_revenue"), 1e-6);
        AppsFlyerCommon.getInstance().onEventOnLineTime(610L, 360);
        // A second online-time call at 610 s must not log tt_register again, so the count stays at
        // one.
        assertEquals(1, count(af, "tt_register"));
        StubServer.reset();
    }

    /** What VALDARIXConfigure.getOrganicInstall reads. */
    private static String status(Application app) {
        return SharedPreferencesUtil.getInstance().getString(app, "AF_STATUS", "");
    }

    /**
     * Counts the recorded events with this name; 0 when there are none.
     */
    private static int count(AppsFlyerLib af, String name) {
        int n = 0;
        for (Map.Entry<String, Map<String, Object>> event : af.events) {
            if (event.getKey().equals(name)) {
                n++;
            }
        }
        return n;
    }

    /**
     * Returns the values of the last event with this name, because each later match overwrites the
     * earlier one. It returns null when none match, so the caller's get would throw.
     */
    private static Map<String, Object> last(AppsFlyerLib af, String name) {
        Map<String, Object> values = null;
        for (Map.Entry<String, Map<String, Object>> event : af.events) {
            if (event.getKey().equals(name)) {
                values = event.getValue();
            }
        }
        return values;
    }
}
