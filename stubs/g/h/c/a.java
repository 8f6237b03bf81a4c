/*
 * Stand-in for the Umeng SDK's configuration, under the obfuscated name g.h.c.a that
 * UmengAnalyticManagerImp calls: its two switches and its start, recorded in g.h.a.c.calls.
 */
package g.h.c;

import android.content.Context;

import g.h.a.c;

public class a {

    /** The SDK's log switch. */
    public static void p(boolean on) {
        c.record("a.p", on);
    }

    /** The switch that UmengAnalyticManagerImp sets opposite to the log. */
    public static void m(boolean on) {
        c.record("a.m", on);
    }

    /** The SDK's start: the app key, the channel, the device type and the push secret. */
    public static void f(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        c.record("a.f", appKey, channel, deviceType, pushSecret);
    }
}
