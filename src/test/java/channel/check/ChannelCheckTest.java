/*
 * Robolectric tests of channel detection and of looking up resources by name, with UserAppHelper
 * set up on the test application before each test. The channel test changes the stored AppChannel
 * setting and puts it back afterwards. The resource test reads one string that is present and one
 * integer that is absent.
 */
package channel.check;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.res.Resources;

import com.weltaria.common.LocalSettings;
import com.weltaria.common.UserAppHelper;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelCheckTest {

    @Before
    public void setUp() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void huaweiOnlyOnAHuaweiChannel() throws Exception {
        // The default channel must not count as Huawei, so the later true shows that the setting
        // alone changes the answer.
        assertFalse(ChannelChecker.isHuawei());
        // set is expected to return the previous value; the finally block writes it back so that
        // later tests see the original channel even when the assertion fails.
        String channel = LocalSettings.set("AppChannel", "huawei_cn");
        try {
            assertTrue(ChannelChecker.isHuawei());
        } finally {
            LocalSettings.set("AppChannel", channel);
        }
    }

    @Test
    public void findsTheAppsResourcesByName() {
        Context context = RuntimeEnvironment.getApplication();
        ResourceUtil.ResourceRef name = new ResourceUtil.ResourceRef("app_name", "string");
        assertTrue(ResourceUtil.hasResource(context, name));
        assertEquals("Weltaria", ResourceUtil.getResourceString(context, name));

        // QuitDialog's optional theme: absent, so its id is 0 and reading it throws.
        ResourceUtil.ResourceRef theme = new ResourceUtil.ResourceRef("dbtprivacy_theme_type", "integer");
        assertFalse(ResourceUtil.hasResource(context, theme));
        // The absent integer gets id 0 rather than an exception, so hasResource and getResourceId
        // can be used as a probe before reading.
        assertEquals(0, ResourceUtil.getResourceId(context, theme));
        try {
            ResourceUtil.getResourceInteger(context, theme);
            // Reached only if the read did not throw, so this line fails the test.
            throw new AssertionError("a missing integer was read");
        } catch (Resources.NotFoundException expected) {
        }
    }
}
