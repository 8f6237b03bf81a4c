/*
 * Schedules reminder notifications a day ahead with AlarmManager and posts them from a broadcast
 * receiver. showDelayNotify and cancelCurNotify both rebuild the same PendingIntent from the tip
 * through pending, which is how a cancel finds the alarm set earlier. The tip's hash is also the
 * notification id, so a cancel can remove a notification already shown. When the alarm fires,
 * NotifyReceiver reads the tip back from the extra and builds the notification.
 */
package com.weltaria.common.managers;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.weltaria.common.R;
import com.weltaria.common.UserAppHelper;
import com.weltaria.common.utils.DBTLogger;

/**
 * The local-notification manager the app registers for DBTNotificationManager. An alarm fires
 * NotifyReceiver (declared in the manifest) after the delay, which posts the notification; a tap
 * opens the app. Each tip has its own alarm and notification id (its hash).
 */
public class DBTNotificationManagerImp implements DBTNotificationManager {

    private static final String TAG = "DBT-Notification";
    private static final String EXTRA_TIP = "tip";
    private static final String CHANNEL = "dbt_notify";
    /** A day: the tip reminds the player to come back to the game. */
    public static final long DELAY_MILLIS = 24L * 60 * 60 * 1000;

    @Override
    public void showDelayNotify(String tip) {
        Context ctx = UserAppHelper.curApp();
        DBTLogger.LogD(TAG, "showDelayNotify:" + tip);
        // RTC_WAKEUP fires at wall-clock time even while the device sleeps; setting the same tip
        // again replaces the earlier alarm, so the reminder moves to a day after the latest call.
        alarms(ctx).set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + DELAY_MILLIS, pending(ctx, tip));
    }

    @Override
    public void cancelCurNotify(String tip) {
        Context ctx = UserAppHelper.curApp();
        DBTLogger.LogD(TAG, "cancelCurNotify:" + tip);
        alarms(ctx).cancel(pending(ctx, tip));
        ((NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(tip.hashCode());
    }

    private static AlarmManager alarms(Context ctx) {
        return (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);
    }

    private static PendingIntent pending(Context ctx, String tip) {
        Intent intent = new Intent(ctx, NotifyReceiver.class).putExtra(EXTRA_TIP, tip);
        // FLAG_UPDATE_CURRENT refreshes the tip extra on a matching PendingIntent; a mutability
        // flag is required when targeting Android 12 or later.
        return PendingIntent.getBroadcast(ctx, tip.hashCode(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /** Posts the notification of the tip when its alarm fires. */
    public static class NotifyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context ctx, Intent intent) {
            String tip = intent.getStringExtra(EXTRA_TIP);
            // An intent without the extra has no text to show, so nothing is posted.
            if (tip == null) {
                return;
            }
            NotificationManager manager = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Channels exist only from Android O; creating the same channel id on each alarm
                // still leaves a single channel.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL,
                        ctx.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder = new Notification.Builder(ctx, CHANNEL);
            } else {
                builder = new Notification.Builder(ctx);
            }
            int icon = ctx.getApplicationInfo().icon;
            // Falls back to a system icon when the app declares none, since a notification needs a
            // small icon.
            builder.setSmallIcon(icon != 0 ? icon : android.R.drawable.ic_dialog_info)
                    .setContentTitle(ctx.getString(R.string.app_name))
                    .setContentText(tip)
                    .setAutoCancel(true);
            Intent launch = ctx.getPackageManager().getLaunchIntentForPackage(ctx.getPackageName());
            // Without a launch intent the notification is still shown, only without a tap action.
            if (launch != null) {
                builder.setContentIntent(PendingIntent.getActivity(ctx, tip.hashCode(), launch, PendingIntent.FLAG_IMMUTABLE));
            }
            manager.notify(tip.hashCode(), builder.build());
        }
    }
}
