/*
 * Stand-in for com.gghelper.boot.AdHelper, an outside ad helper that VALDARIXPlug.isLocationInEea
 * calls (its comment calls the call deliberate); no package of this app holds it. An ad service is
 * not rebuilt: showInter shows no ad and only logs that it was called.
 */
package com.gghelper.boot;

import android.util.Log;

public class AdHelper {

    public static void showInter() {
        Log.i("AdHelper(stand-in)", "showInter: no interstitial is shown by this stand-in");
    }
}
