/*
 * Stand-in for the Umeng analytics SDK's game agent, under the obfuscated name g.h.a.g.b that
 * UmengAnalyticManagerImp calls: levels and purchases, recorded in g.h.a.c.calls.
 */
package g.h.a.g;

import android.app.Activity;

import g.h.a.c;

public class b {

    /** The game agent's start in the game's Activity. */
    public static void q(Activity activity) {
        c.record("b.q", activity);
    }

    /** A level started. */
    public static void r(String level) {
        c.record("b.r", level);
    }

    /** A level finished. */
    public static void p(String level) {
        c.record("b.p", level);
    }

    /** A level failed. */
    public static void o(String level) {
        c.record("b.o", level);
    }

    /** An item bought: its name, amount and price. */
    public static void n(String item, int amount, double price) {
        c.record("b.n", item, amount, price);
    }
}
