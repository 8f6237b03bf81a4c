/*
 * Checks how StatisticUtils and BaseActivityHelper events spread to three recorders: c.calls, the
 * events of FirebaseAnalytics and those of AppsFlyerLib. setUp repeats the SDK's init order and
 * swaps in a GDPR manager whose answer is the static inEea flag. It also grants temporary consent,
 * clears UmengAnalyticManagerImp's initialized flag and empties all three recorders. Each test's
 * initAfterPrivacy therefore starts from scratch. The helpers at the end search those recorders by
 * call name and event id.
 */
package com.weltaria.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;
import com.weltaria.common.managers.DBTClient;
import com.weltaria.common.managers.FirebaseManager;
import com.weltaria.common.managers.GDPRManager;
import com.weltaria.common.policy.PrivacyHelper;
import com.weltaria.third.manager.UmengAnalyticManagerImp;
import com.wedobest.common.statistic.NDStatisticHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import g.h.a.c;

@RunWith(RobolectricTestRunner.class)
public class StatisticUtilsTest {

    /**
     * Read by TestGDPRManager; each test sets it before initAfterPrivacy so the init sees the
     * intended region.
     */
    static boolean inEea;

    public static class TestGDPRManager implements GDPRManager {
        @Override
        public boolean locationInEeaOrUnknown() {
            return inEea;
        }
    }

    private Activity act;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // as VALDARIXConfigure.initSDK: the app's init, then Firebase
        UserApp.getInstance().initUserApp(app);
        DBTClient.getManager(FirebaseManager.class).init(app);
        // Registered before any initAfterPrivacy, so the region check made there goes through
        // TestGDPRManager.
        DBTClient.registerManager(GDPRManager.class, TestGDPRManager.class.getName());
        PrivacyHelper.enableTempAlreadyAgree();
        // The flag is static; clearing it by reflection lets every test's initAfterPrivacy run the
        // init again, which the first test counts as one a.f entry.
        Field initialized = UmengAnalyticManagerImp.class.getDeclaredField("isInitialized");
        initialized.setAccessible(true);
        initialized.set(null, false);
        c.calls.clear();
        FirebaseAnalytics.getInstance(app).events.clear();
        AppsFlyerLib.getInstance().events.clear();
        // Built but not set up: the activity only serves as the context for initAfterPrivacy.
        act = Robolectric.buildActivity(Activity.class).get();
    }

    @Test
    public void newEventReachesUmengFirebaseAndWithItsFlagAppsFlyer() {
        inEea = false;
        UserApp.getInstance().initAfterPrivacy(act);
        assertEquals(1, count("a.f", null));
        // The user id flushed here is attached to later events as uid.
        NDStatisticHelper.flushCurrentUserInfo("u7");

        // VALDARIXConfigure.onNewEventSyncAF
        StatisticUtils.onNewEvent("level_win", "{\"level\":3,\"boss\":true}", new int[]{3});
        Map<String, Object> umeng = umengValues("level_win");
        // The JSON number stays an Integer in the values map, while the boolean arrives as the
        // text true.
        assertEquals(3, umeng.get("level"));
        assertEquals("true", umeng.get("boss"));
        assertEquals("u7", umeng.get("uid"));
        long now = System.currentTimeMillis();
        // tz_offset is the default zone's offset in hours: for example, 19800000 ms for +05:30
        // gives 5.5.
        assertEquals(TimeZone.getDefault().getOffset(now) / 3600000.0, (Double) umeng.get("tz_offset"), 0);
        Bundle firebase = firebaseEvent("level_win");
        // Firebase's bundle holds the level as a long.
        assertEquals(3L, firebase.getLong("level"));
        assertEquals("u7", firebase.getString("uid"));
        assertEquals(1, afCount("level_win"));

        StatisticUtils.onNewEvent("level_fail", "{\"level\":4}");
        assertEquals(4, umengValues("level_fail").get("level"));
        assertEquals(0, afCount("level_fail"));
    }

    @Test
    public void umengIsBlockedInTheEea() {
        inEea = true;
        UserApp.getInstance().initAfterPrivacy(act);
        StatisticUtils.onNewEvent("level_win");
        // With inEea true, neither the init's a.f entry nor the event's c.c entry is recorded.
        assertEquals(0, count("a.f", null));
        assertEquals(0, count("c.c", "level_win"));
    }

    @Test
    public void privacyEventsOnceOnlyAndDurations() throws Exception {
        inEea = false;
        UserApp.getInstance().initAfterPrivacy(act);
        BaseActivityHelper.onNewEvent("dbt_privacy_agree", Collections.singletonMap("alertType", "update"));
        // A map argument reaches c.c with its values unchanged.
        assertEquals("update", umengValues("dbt_privacy_agree").get("alertType"));
        // counted events go through Umeng's thread pool
        BaseActivityHelper.onEvent("DBTPrivacyManager", "agree_1");
        // Polls up to 250 times at 20 ms each, about 5 s, because the c.b entry is added on
        // another thread.
        for (int i = 0; i < 250 && count("c.b", "DBTPrivacyManager") == 0; i++) {
            Thread.sleep(20);
        }
        assertEquals(1, count("c.b", "DBTPrivacyManager"));

        StatisticUtils.onNewEventOnlyOnce("first_open");
        StatisticUtils.onNewEventOnlyOnce("first_open", "{\"n\":2}");
        // Only the first of the two onNewEventOnlyOnce calls is recorded, even though the second
        // has different params.
        assertEquals(1, count("c.c", "first_open"));

        StatisticUtils.onNewEventDurationEnd("load");
        // An end without a start records nothing.
        assertNull(umengValues("load"));
        StatisticUtils.onNewEventDurationStart("load");
        StatisticUtils.onNewEventDurationEnd("load");
        // A matched start and end give a c.c entry whose _duration_ms is a Long.
        assertTrue(umengValues("load").get("_duration_ms") instanceof Long);

        // NDUtils.mergeJSONObject writes dates as text
        StatisticUtils.onNewEvent("saved", Collections.<String, Object>singletonMap("at", new Date(0)), null);
        // A Date is written as text: eight digits, a space, then hh:mm:ss. The pattern is checked
        // rather than a fixed value because the time zone changes how Date(0) renders.
        assertTrue(String.valueOf(umengValues("saved").get("at")).matches("\\d{8} \\d\\d:\\d\\d:\\d\\d"));
    }

    /**
     * Counts c.calls entries whose first element is the call name and, unless eventId is null,
     * whose second is the event id.
     */
    private static int count(String call, String eventId) {
        int n = 0;
        for (List<Object> args : c.calls) {
            if (args.get(0).equals(call) && (eventId == null || eventId.equals(args.get(1)))) {
                n++;
            }
        }
        return n;
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> umengValues(String eventId) {
        for (List<Object> args : c.calls) {
            if (args.get(0).equals("c.c") && args.get(1).equals(eventId)) {
                return (Map<String, Object>) args.get(2);
            }
        }
        return null;
    }

    /**
     * Returns the bundle of the first Firebase event with this name, or null.
     */
    private static Bundle firebaseEvent(String name) {
        for (Map.Entry<String, Bundle> event : FirebaseAnalytics.getInstance(null).events) {
            if (event.getKey().equals(name)) {
                return event.getValue();
            }
        }
        return null;
    }

    /**
     * Counts rather than finds, so the tests can tell one send from none.
     */
    private static int afCount(String name) {
        int n = 0;
        for (Map.Entry<String, Map<String, Object>> event : AppsFlyerLib.getInstance().events) {
            if (event.getKey().equals(name)) {
                n++;
            }
        }
        return n;
    }
}
