/*
 * Stand-in for the Umeng analytics SDK's event agent, under the obfuscated name g.h.a.c that
 * UmengAnalyticManagerImp calls (the SDK is not served as a jar). It records each call, with the
 * calls of the other g.h.* stand-ins, in `calls` for tests to read: the call's name ("c.a", "a.f", ...)
 * and then its arguments after the Context.
 */
package g.h.a;

import android.app.Activity;
import android.content.Context;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class c {

    /** 页面采集模式: MANUAL leaves the pages to onPageStart/onPageEnd. */
    public enum b {
        MANUAL
    }

    public static final List<List<Object>> calls = new CopyOnWriteArrayList<>();

    public static void record(String call, Object... args) {
        Object[] all = new Object[args.length + 1];
        all[0] = call;
        System.arraycopy(args, 0, all, 1, args.length);
        calls.add(Arrays.asList(all));
    }

    /** The page collection mode. */
    public static void k(b mode) {
        record("c.k", mode);
    }

    /** An Activity paused. */
    public static void h(Activity activity) {
        record("c.h", activity);
    }

    /** An Activity resumed. */
    public static void i(Activity activity) {
        record("c.i", activity);
    }

    /** How long a paused session still counts as the same one. */
    public static void l(long millis) {
        record("c.l", millis);
    }

    /** An event. */
    public static void a(Context context, String eventId) {
        record("c.a", eventId);
    }

    /** An event with a label. */
    public static void b(Context context, String eventId, String label) {
        record("c.b", eventId, label);
    }

    /** An event with values. */
    public static void c(Context context, String eventId, HashMap<String, Object> values) {
        record("c.c", eventId, new HashMap<>(values));
    }

    /** An event with values and a duration. */
    public static void d(Context context, String eventId, Map<String, String> values, int duration) {
        record("c.d", eventId, new HashMap<>(values), duration);
    }

    public static void g(String pageName) {
        record("c.g", pageName);
    }

    public static void f(String pageName) {
        record("c.f", pageName);
    }

    public static void j(Context context, String error) {
        record("c.j", error);
    }

    public static void e(Context context) {
        record("c.e");
    }
}
