/*
 * Stand-in for the Cocos engine's JavaScript bridge (the engine is a host that can't be had here):
 * there is no JavaScript engine, so evalString keeps and logs each script it is given, for the
 * start and tests to read (evaluated()).
 */
package com.cocos.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CocosJavascriptJavaBridge {

    private static final String TAG = "CocosJsBridge(stand-in)";
    private static final List<String> scripts = new CopyOnWriteArrayList<>();

    public static void evalString(String script) {
        Log.i(TAG, "evalString: " + script);
        scripts.add(script);
    }

    /** The scripts given since the last clear(), oldest first. */
    public static List<String> evaluated() {
        return new ArrayList<>(scripts);
    }

    public static void clear() {
        scripts.clear();
    }
}
