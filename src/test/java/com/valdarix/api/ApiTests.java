/*
 * Shared helpers for the ad API tests. start() initialises UserAppHelper, then starts and resets
 * StubServer. await() polls a condition while running the main looper so that answers posted there
 * are delivered. find, tap and tracked inspect the view tree and StubServer's hits. Reports
 * records each DBTDelegate event as a string, in order.
 */
package com.valdarix.api;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.valdarix.api.utils.DBTDelegate;
import com.weltaria.common.UserAppHelper;

import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import stubserver.StubServer;

/** The ad API tests' start, waits, view search, tap, tracking count and recording delegate. */
public class ApiTests {

    public static void start() throws Exception {
        UserAppHelper.getInstance().init(RuntimeEnvironment.getApplication());
        StubServer.start();
        StubServer.reset();
    }

    /**
     * Polls for up to 10 s. Each pass runs due main-looper tasks and sleeps 10 ms. The condition
     * is checked once more after the loop, and the test fails with "timed out" if it is still
     * false.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** The first view in the tree that is wanted, or null. */
    public static View find(View view, Predicate<View> wanted) {
        if (wanted.test(view)) {
            return view;
        }
        // Depth-first, pre-order search; the instanceof test makes leaf views end the loop without
        // a cast.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), wanted);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A finger's tap on the view at (x, y) in its coordinates. */
    public static void tap(View view, float x, float y) {
        // Down and up share the same down and event times, so the tap has zero length and meta
        // state 0.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Counts tracking hits whose query contains text. For example, "e=click" matches any track URL
     * carrying that pair.
     */
    public static long tracked(String text) {
        return StubServer.hits().stream().filter(h -> h.path.equals("/dbtapi/track") && h.query.contains(text)).count();
    }

    /**
     * Events go into a CopyOnWriteArrayList, so await can read seen while callbacks add to it. A
     * failure entry carries its error after "failed:".
     */
    public static class Reports implements DBTDelegate {
        public final List<String> seen = new CopyOnWriteArrayList<>();

        public void onClosedAd(View view) { seen.add("closed"); }
        public void onClicked(View view) { seen.add("clicked"); }
        public void onCompleted(View view) { seen.add("completed"); }
        public void onDisplayed(View view) { seen.add("displayed"); }
        public void onRecieveFailed(View view, String error) { seen.add("failed:" + error); }
        public void onRecieveSuccess(View view) { seen.add("received"); }
        public void onSpreadPrepareClosed() { seen.add("spreadClosed"); }
    }
}
