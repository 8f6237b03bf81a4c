/*
 * Shows toasts from any thread by posting them to the main looper.
 */
package com.weltaria.common.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class ToastUtils {

    private static final ToastUtils instance = new ToastUtils();

    public static ToastUtils getInstances() {
        return instance;
    }

    /** Shows the toast on the main thread, whatever thread calls. */
    public void showToastInThread(final Context ctx, final String msg, final boolean isLong) {
        // Each call makes a new Handler bound to the main looper, so the toast appears after the
        // main thread's current work, even when the caller is the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(ctx, msg, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
            }
        });
    }
}
