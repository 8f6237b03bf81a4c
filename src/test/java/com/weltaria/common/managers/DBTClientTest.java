/*
 * Checks DBTClient's lookup. A registered class is created and returned. A class name that cannot
 * be loaded falls back to the interface's Test class, and later calls return that same instance.
 * An unregistered PrivacyV2Manager still yields an instance that reports privacy as agreed.
 */
package com.weltaria.common.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBTClientTest {

    /**
     * The class is public and static with a no-argument constructor so DBTClient can create it
     * from its class name.
     */
    public static class GameChannel implements WangZhuanChannelManager {
        @Override
        public String getWZChannel() {
            return "game";
        }
    }

    @Test
    public void givesTheRegisteredClassElseTheTestClassOnce() {
        DBTClient.registerManager(WangZhuanChannelManager.class, GameChannel.class.getName());
        assertEquals("game", DBTClient.getManager(WangZhuanChannelManager.class).getWZChannel());

        // A registered class that is absent falls back to <interface>Test, as DbtAdSdkManager's
        // registration of com.weltaria.ad.AdsClassLoader does.
        DBTClient.registerManager(AliDunManager.class, "com.weltaria.absent.AliDunManagerImp");
        AliDunManager aliDun = DBTClient.getManager(AliDunManager.class);
        assertTrue(aliDun instanceof AliDunManagerTest);
        assertSame(aliDun, DBTClient.getManager(AliDunManager.class));

        assertTrue(DBTClient.getManager(PrivacyV2Manager.class).isAgreePrivacy());
    }
}
