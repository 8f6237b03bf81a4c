/*
 * Checks that one online-config fetch fills the parameter lookups of both DBTOnlineConfigAgent and
 * BaseActivityHelper, records the served time zone and marks the launch fetch as done. The test
 * serves a body with a timeZone and a params object, forces a fetch, then polls, because the fetch
 * finishes off the test thread.
 */
package com.weltaria.common.onlineconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.weltaria.common.BaseActivityHelper;
import com.weltaria.common.UserApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DBTOnlineConfigAgentTest {

    @Test
    public void fetchesTheParametersFromTheServer() throws Exception {
        StubServer.start();
        StubServer.reset();
        StubServer.serve("/onlineconfig/params.json",
                "{\"timeZone\":\"GMT+05:30\",\"params\":{\"underage_limit_level\":12,\"ShareUrl\":\"http://share\"}}");
        UserApp.getInstance().initUserApp(RuntimeEnvironment.getApplication());
        DBTOnlineConfigAgent.instance().restartNewOnlineConfigImmediately();
        // Polls every 20 ms for at most 10 s; if the value never arrives, the loop ends and the
        // assertion below fails instead of the test hanging.
        long deadline = System.currentTimeMillis() + 10000;
        while (!"12".equals(BaseActivityHelper.getOnlineConfigParams("underage_limit_level"))
                && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals("12", BaseActivityHelper.getOnlineConfigParams("underage_limit_level"));
        assertEquals("http://share", DBTOnlineConfigAgent.getConfigParams("ShareUrl"));
        // A key absent from params reads back as the empty string, not null.
        assertEquals("", DBTOnlineConfigAgent.getConfigParams("dau_no_ad"));
        assertTrue(DBTOnlineConfigAgent.instance().getHasFetchedNewConfigAtLaunch());
        assertEquals("GMT+05:30", DBTOnlineConfigAgent.instance().getExactServerTimeZone());
        // The served body has a zone but no timestamp, so only closeness to the local clock,
        // within a minute, is checked.
        assertTrue(Math.abs(DBTOnlineConfigAgent.getDynamicServerTime() - System.currentTimeMillis()) < 60000);
        assertEquals("/onlineconfig/params.json", StubServer.hits().get(0).path);
        // Resets the server again so a later test in the same process does not get this test's
        // response.
        StubServer.reset();
    }
}
