package com.valdarix.api.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.weltaria.common.utils.SharedPreferencesUtil;

/**
 * Starts the ad Activities and keeps the ad API's small preferences.
 */
public class ClassUtil {

    /**
     * The request code under which the result comes back to the caller's onActivityResult.
     */
    public static final int REQUEST_CODE = 1001;

    /**
     * Starts cls with the extras; from an Activity for a result (REQUEST_CODE), otherwise, or with
     * newTask, in a task of its own.
     */
    public static void startActivityForResult(Context ctx, Class<?> cls, boolean newTask, Bundle extras) {
        Intent intent = new Intent(ctx, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // Only an Activity can be started for a result. Any other context, such as the
        // application, needs FLAG_ACTIVITY_NEW_TASK, or startActivity throws.
        if (ctx instanceof Activity && !newTask) {
            ((Activity) ctx).startActivityForResult(intent, REQUEST_CODE);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        }
    }

    public static int getSharePrefParamIntValue(Context ctx, String key, int defValue) {
        return SharedPreferencesUtil.getInstance().getInt(ctx, key, defValue);
    }

    public static void setSharePrefParamIntValue(Context ctx, String key, int value) {
        SharedPreferencesUtil.getInstance().setInt(ctx, key, value);
    }
}
