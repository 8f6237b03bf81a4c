/*
 * Checks the delayed notification manager using Robolectric's alarm and notification shadows.
 * showDelayNotify schedules an alarm about DELAY_MILLIS ahead, and firing that alarm posts a
 * notification whose text is the tip. cancelCurNotify then leaves no notification shown and
 * removes one pending alarm while another stays.
 */
package com.weltaria.common.managers;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.weltaria.common.UserAppHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class DBTNotificationManagerImpTest {

    @Test
    public void showsTheTipAfterTheDelayUntilCancelled() {
        Application app = RuntimeEnvironment.getApplication();
        UserAppHelper.getInstance().init(app);
        DBTClient.registerManager(DBTNotificationManager.class, DBTNotificationManagerImp.class.getName());
        DBTNotificationManager notify = DBTClient.getManager(DBTNotificationManager.class);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        NotificationManager shown = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        notify.showDelayNotify("Come back");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // The bound allows up to a minute between scheduling and this read; for example, with a
        // DELAY_MILLIS of 3,600,000, a delay of 3,570,000 passes.
        long delay = alarm.getTriggerAtMs() - System.currentTimeMillis();
        assertTrue(delay > DBTNotificationManagerImp.DELAY_MILLIS - 60000 && delay <= DBTNotificationManagerImp.DELAY_MILLIS);
        alarms.fireAlarm(alarm);
        // Draining the looper lets the alarm's delivery run and post the notification before it is
        // read.
        shadowOf(getMainLooper()).idle();
        assertEquals("Come back", shadowOf(shown).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TEXT));

        notify.showDelayNotify("Come back");
        notify.showDelayNotify("Daily gift");
        notify.cancelCurNotify("Come back");
        // After two schedules and one cancel, no notification is shown and exactly one alarm is
        // still scheduled.
        assertEquals(0, shadowOf(shown).size());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }
}
