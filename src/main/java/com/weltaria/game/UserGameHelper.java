package com.weltaria.game;

import com.cocos.lib.CocosHelper;
import com.cocos.lib.CocosJavascriptJavaBridge;
import com.weltaria.common.utils.DBTLogger;

/**
 * What the game hears of the interstitials it asked for, through the engine's JavaScript bridge
 * (the game's handler window._jsNativeCallback, as the bridge VALDARIXPlug calls it).
 */
public class UserGameHelper {

    private static final String TAG = "DBT-UserGameHelper";

    /** 1: the interstitial is shown; 0: none could be. */
    public static void showInterstitialResultCallback(int result) {
        sendToGame("showInterstitialResultCallback", "{\"result\":" + result + "}");
    }

    public static void showInterstitialCloseCallback() {
        sendToGame("showInterstitialCloseCallback", "{\"code\":0}");
    }

    private static void sendToGame(String function, String json) {
        DBTLogger.LogD(TAG, function + " " + json);
        final String script = String.format("window._jsNativeCallback && window._jsNativeCallback(\"%s\", %s)", function, json);
        CocosHelper.runOnGameThread(new Runnable() {
            @Override
            public void run() {
                CocosJavascriptJavaBridge.evalString(script);
            }
        });
    }
}
