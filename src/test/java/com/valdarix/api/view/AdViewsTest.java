/*
 * Loads the three ad views against the stub server through ApiTests. A splash, an interstitial
 * (InsertView) and a native ad load together, each recording its callbacks into its own Reports.
 * Each view is then shown, tapped or closed, and the test counts tracking hits on the server. A
 * second test serves an ad carrying a deep link and registers an activity that resolves it. A tap
 * then starts that activity, and both the deep-link and the click trackers fire.
 */
package com.valdarix.api.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.valdarix.api.ApiTests;
import com.valdarix.api.act.InAppWebViewAct;
import com.valdarix.api.utils.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AdViewsTest {

    @Test
    public void splashInterstitialAndNativeLoadShowAndReport() throws Exception {
        ApiTests.start();
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        // Each view gets its own Reports, whose seen list records the callback names in the order
        // they arrive.
        ApiTests.Reports splash = new ApiTests.Reports(), insert = new ApiTests.Reports(), nat = new ApiTests.Reports();

        // The splash adapter adds the view as it loads: it shows when the ad is there.
        SplashView splashView = new SplashView(act, 51, "1", "1", splash);
        splashView.load();
        act.addContentView(splashView, new ViewGroup.LayoutParams(-1, -1));
        InsertView insertView = new InsertView(act, 52, "1", "1", insert);
        insertView.load();
        NativeAds nativeAds = new NativeAds(act, 53, "1", "10000", nat);
        nativeAds.load();
        // One wait covers all three loads. The splash needs two entries because it also displays
        // as it loads; the interstitial and the native ad need one each.
        ApiTests.await(() -> splash.seen.size() == 2 && insert.seen.size() == 1 && nat.seen.size() == 1);
        assertEquals(Arrays.asList("received", "displayed"), splash.seen);
        // The splash's show tracker is hit exactly once when it is displayed.
        assertEquals(1, ApiTests.tracked("e=show&ad=1"));

        // The interstitial is only loaded at this point; it is shown after it is attached to the
        // activity.
        assertTrue(insertView.isLoadAds());
        act.addContentView(insertView, new ViewGroup.LayoutParams(-1, -1));
        insertView.show();
        assertEquals(Arrays.asList("received", "displayed"), insert.seen);

        assertEquals("Native ad", nativeAds.getBundle().get("title"));
        // The native icon is a file in the local directory, named by the bundle's icon entry.
        assertTrue(new File(FileUtils.getLocatDirPath(), (String) nativeAds.getBundle().get("icon")).exists());

        // A tap opens the page in the in-app browser; tracked with its position.
        long now = SystemClock.uptimeMillis();
        // The down event is at 5,6 and the up event at 7,8. The tracker awaited below expects
        // x=7&y=8, so the click is reported at the up position.
        insertView.findViewById(100).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, 6, 0));
        insertView.findViewById(100).dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 7, 8, 0));
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(InAppWebViewAct.class.getName(), page.getComponent().getClassName());
        // The landing page is passed to the in-app browser as the url extra, under the stub
        // server's address.
        assertEquals(StubServer.serverUrl() + "/dbtres/landing.html", page.getStringExtra("url"));
        // The click tracker is sent asynchronously, so the test waits for it instead of reading
        // the count once.
        ApiTests.await(() -> ApiTests.tracked("e=click&x=7&y=8") == 1);

        splashView.close();
        // Closing appends a third entry after received and displayed.
        assertEquals("closed", splash.seen.get(2));
    }

    @Test
    public void aClickThatOpensTheDeepLinkIsTrackedAsDeepLinkAndAsClick() throws Exception {
        ApiTests.start();
        String server = StubServer.serverUrl();
        // A click URL of its own: Volley holds a request back while one with the same URL is in flight, and
        // an earlier test's, whose answer went to that test's main looper, never finishes
        StubServer.serve("/dbtapi/ad", "{\"status\":\"success\",\"positionType\":\"insert\",\"apiId\":52,\"ads\":[{\"imgUrl\":\"" + server
                + "/dbtres/ad.png\",\"deepLink\":\"game://open\",\"tracking\":{\"Track_deeplink\":[\"" + server + "/dbtapi/track?e=deeplink\"],"
                + "\"Track_Click\":[\"" + server + "/dbtapi/track?e=click&via=deeplink\"]}}]}");
        // The deep link's resolver is registered on this activity's package manager before the ad
        // is tapped.
        Activity act = Robolectric.buildActivity(Activity.class).setup().get();
        ResolveInfo game = new ResolveInfo();
        game.activityInfo = new ActivityInfo();
        game.activityInfo.packageName = "game";
        game.activityInfo.name = "game.Open";
        shadowOf(act.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("game://open")), game);
        ApiTests.Reports insert = new ApiTests.Reports();
        InsertView insertView = new InsertView(act, 52, "1", "1", insert);
        insertView.load();
        // Only the receive callback is awaited; show is called after the view is attached.
        ApiTests.await(() -> insert.seen.size() == 1);
        act.addContentView(insertView, new ViewGroup.LayoutParams(-1, -1));
        insertView.show();

        ApiTests.tap(insertView.findViewById(100), 5, 5);
        assertEquals("game://open", shadowOf(act).getNextStartedActivity().getDataString());
        // The click tracker is awaited because it is sent asynchronously. By then the deep-link
        // tracker only has to have fired at least once.
        ApiTests.await(() -> ApiTests.tracked("e=click") > 0);
        assertTrue(ApiTests.tracked("e=deeplink") > 0);
        // Undoes the serve call above, so that the answer does not remain for later tests.
        StubServer.reset();
    }
}
