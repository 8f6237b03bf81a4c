package com.bytedance.sdk.openadsdk.core;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stand-in for the ad SDK's (obfuscated) key/value store that GaidManager keeps the gaid in: a
 * preferences file of its own.
 */
public class c {

    private static final String FILE = "openadsdk_core_store";
    private final SharedPreferences preferences;

    private c(Context context) {
        preferences = context.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static c a(Context context) {
        return new c(context);
    }

    /** Stores the value under the key. */
    public void a(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    /** The value stored under the key, or def. */
    public String b(String key, String def) {
        return preferences.getString(key, def);
    }
}
