/*
 * initSDK fetches the config once, keeps it as a file, downloads eight zips and unpacks them (the
 * video file must exist), and the config lists four ads. A SplashView for apiId 21 then loads from
 * those local files without any ad request.
 */
package com.valdarix.api.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.valdarix.api.ApiTests;
import com.valdarix.api.file.ComAssetsFile;
import com.valdarix.api.view.SplashView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class DobestAdsManagerTest {

    @Test
    public void initSdkSyncsTheConfigAndItsZipsAndTheLocalAdsServeApiId21() throws Exception {
        ApiTests.start();
        DobestAdsManager manager = DobestAdsManager.getInstance();
        manager.initSDK(RuntimeEnvironment.getApplication());
        // initSDK works asynchronously; getConfig(null) stays null until the config has arrived.
        ApiTests.await(() -> manager.getConfig(null) != null);

        assertTrue(new File(ComAssetsFile.getFileDir(), manager.getConfigPath()).exists());
        assertEquals(4, manager.getConfig(null).getAdsList().size());
        assertTrue(new File(ComAssetsFile.getFileDir(), "video_zh/ad.mp4").exists());
        assertEquals(1, StubServer.hits().stream().filter(h -> h.path.equals("/dbtapi/config")).count());
        assertEquals(8, StubServer.hits().stream().filter(h -> h.path.endsWith(".zip")).count());

        // apiId 21 takes the ads of the unpacked zips, with no ad request.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ApiTests.Reports reports = new ApiTests.Reports();
        new SplashView(act, 21, "1", "1", reports).load();
        ApiTests.await(() -> reports.seen.contains("received"));
        assertEquals(0, StubServer.hits().stream().filter(h -> h.path.equals("/dbtapi/ad")).count());
    }
}
