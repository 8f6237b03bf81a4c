/*
 * Checks that GaidManager.saveGaid stores an id that the singleton's getGaid then returns, after
 * setGaid("") has emptied it, with UserAppHelper first set up on the Robolectric application.
 */
package device.gaid;

import static org.junit.Assert.assertEquals;

import com.weltaria.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GaidManagerTest {

    @Test
    public void keepsTheSavedIdWhenTheSwitchIsOn() {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        GaidManager manager = GaidManager.getInstance();
        manager.setGaid("");
        assertEquals("", manager.getGaid());
        GaidManager.saveGaid("38400000-8cf0-11bd-b23e-10b96e40000d");
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", manager.getGaid());
    }
}
