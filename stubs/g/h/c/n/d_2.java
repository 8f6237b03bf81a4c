/*
 * Stand-in for the Umeng SDK's channel store, under the obfuscated name g.h.c.n.d_2 that
 * UmengAnalyticManagerImp calls: it gives back the channel it was last given (none before).
 */
package g.h.c.n;

import android.content.Context;

import g.h.a.c;

public class d_2 {

    private static volatile String channel;

    public static void w(Context context, String newChannel) {
        channel = newChannel;
        c.record("d_2.w", newChannel);
    }

    public static String i(Context context) {
        return channel;
    }
}
