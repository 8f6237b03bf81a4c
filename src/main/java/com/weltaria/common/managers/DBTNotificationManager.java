package com.weltaria.common.managers;

/**
 * 本地通知 (DBTClient.getManager(DBTNotificationManager.class); the implementation the app
 * registers is DBTNotificationManagerImp). The tip is both the notification's text and its key.
 */
public interface DBTNotificationManager {

    /** Schedules a notification showing the tip after the delay (DBTNotificationManagerImp.DELAY_MILLIS). */
    void showDelayNotify(String tip);

    /** Cancels the notification of this tip, whether still scheduled or already shown. */
    void cancelCurNotify(String tip);
}
