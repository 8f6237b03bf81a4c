package com.weltaria.game;

import com.valdarix.plug.js.VALDARIXPlug;

/**
 * What the game hears of the interstitials it asked for, through the bridge's
 * VALDARIXPlug.sendMessageToJS (the game's handler window._jsNativeCallback).
 */
public class UserGameHelper {

    /** 1: the interstitial is shown; 0: none could be. */
    public static void showInterstitialResultCallback(int result) {
        // The payload is built by hand: result 1 gives {"result":1}.
        VALDARIXPlug.sendMessageToJS("showInterstitialResultCallback", "{\"result\":" + result + "}");
    }

    public static void showInterstitialCloseCallback() {
        // The close always reports code 0.
        VALDARIXPlug.sendMessageToJS("showInterstitialCloseCallback", "{\"code\":0}");
    }
}
