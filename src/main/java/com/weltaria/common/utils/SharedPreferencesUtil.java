/*
 * Wraps one private preferences file for typed reads and writes. Every write goes through apply,
 * so the new value is in memory at once and is saved to disk in the background.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.weltaria.common.UserAppHelper;

/**
 * The SDK's one preferences file. The calls without a Context use the Application.
 */
public class SharedPreferencesUtil {

    private static final String FILE = "DBTSharedPreferences";
    private static final SharedPreferencesUtil instance = new SharedPreferencesUtil();

    public static SharedPreferencesUtil getInstance() {
        return instance;
    }

    /**
     * Each call fetches the file by name; the platform returns the same cached instance for a
     * name, so repeating the call stays cheap.
     */
    private SharedPreferences preferences(Context ctx) {
        return ctx.getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public int getInt(String key, int defValue) {
        return getInt(UserAppHelper.curApp(), key, defValue);
    }

    public void setInt(String key, int value) {
        setInt(UserAppHelper.curApp(), key, value);
    }

    public int getInt(Context ctx, String key, int defValue) {
        return preferences(ctx).getInt(key, defValue);
    }

    public void setInt(Context ctx, String key, int value) {
        // apply returns before the disk write ends, so a read right after sees the new value, but
        // a process killed at once may lose it.
        preferences(ctx).edit().putInt(key, value).apply();
    }

    public String getString(Context ctx, String key, String defValue) {
        // Reading a key that was stored as another type throws ClassCastException.
        return preferences(ctx).getString(key, defValue);
    }

    /** A null value removes the key. */
    public void setString(Context ctx, String key, String value) {
        preferences(ctx).edit().putString(key, value).apply();
    }

    public boolean getBoolean(Context ctx, String key, boolean defValue) {
        return preferences(ctx).getBoolean(key, defValue);
    }

    public void setBoolean(Context ctx, String key, boolean value) {
        preferences(ctx).edit().putBoolean(key, value).apply();
    }
}
