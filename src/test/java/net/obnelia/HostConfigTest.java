/*
 * Tests how HostConfig reads its host table. setUp sets up UserAppHelper with the Robolectric
 * application, registers BuglyManagerImp as the BuglyManager and clears HostConfig's static
 * instance field by reflection before each test. One test reads the private hosts map, expects
 * localhost domains and checks that nothing is posted to CrashReporter. The other sets up
 * UserAppHelper with null and expects one posted error whose cause is a NullPointerException, with
 * getGroup giving an empty string.
 */
package net.obnelia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.UserAppHelper;
import com.weltaria.common.managers.BuglyManager;
import com.weltaria.common.managers.BuglyManagerImp;
import com.weltaria.common.managers.DBTClient;

import crashreport.CrashReporter;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HostConfigTest {

    @Before
    public void setUp() throws Exception {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        DBTClient.registerManager(BuglyManager.class, BuglyManagerImp.class.getName());
        Field instance = HostConfig.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @After
    public void tearDown() {
        // Sets UserAppHelper up again with the application, undoing the null that the error test
        // gives it.
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @SuppressWarnings("unchecked")
    @Test
    public void readsTheHostTableFromTheAsset() throws Exception {
        // posted() is read as a count before and after, so errors posted by earlier tests do not
        // affect the check.
        int reported = CrashReporter.posted().size();
        HostConfig config = HostConfig.getInstance();
        assertEquals("default", config.getGroup());
        Field field = HostConfig.class.getDeclaredField("hosts");
        field.setAccessible(true);
        // The map is keyed by host group, then by domain name; the cast is unchecked because
        // Field.get returns Object.
        Map<String, Map<String, String>> hosts = (Map<String, Map<String, String>>) field.get(config);
        assertEquals("localhost", hosts.get("sdk").get("config_domain"));
        // For sdk, config_accelerate is expected to be absent while track_accelerate is present.
        assertFalse(hosts.get("sdk").containsKey("config_accelerate"));
        assertEquals("localhost", hosts.get("sdk").get("track_accelerate"));
        assertEquals("localhost", hosts.get("weltaria").get("save_domain"));
        assertEquals("localhost", hosts.get("game_cdn").get("res_domain"));
        assertEquals(reported, CrashReporter.posted().size());
    }

    @Test
    public void reportsTheCaughtErrorWhenTheAssetCannotBeRead() {
        // With no application the asset cannot be read, and the test expects the caught error to
        // be posted and getGroup to give an empty string.
        UserAppHelper.getInstance().init(null);
        int reported = CrashReporter.posted().size();
        assertEquals("", HostConfig.getInstance().getGroup());
        List<Throwable> posted = CrashReporter.posted();
        assertEquals(reported + 1, posted.size());
        // The new report is at the index equal to the old count, since the earlier reports come
        // first in posted().
        Throwable error = posted.get(reported);
        assertEquals("Resolve urlseparate error", error.getMessage());
        // The caught exception itself, which here has no cause of its own.
        assertTrue(error.getCause() instanceof NullPointerException);
        assertNull(error.getCause().getCause());
    }
}
