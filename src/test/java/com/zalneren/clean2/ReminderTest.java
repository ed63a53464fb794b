/*
 * Checks the reminder chain: starting the app schedules one RTC_WAKEUP alarm that repeats every
 * three days. Its PendingIntent starts service with the notify id as an extra, and the service
 * posts a notification titled notify_title and stops itself. The notification opens main_activity,
 * and a second start leaves one alarm with the same trigger time.
 */
package com.zalneren.clean2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ReminderTest {

    @Test
    public void alarmEvery3DaysRunsTheServiceWhoseNotificationOpensTheApp() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long now = System.currentTimeMillis();
        Screen.start(50);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        assertEquals(1, alarms.getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getScheduledAlarms().get(0);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertEquals(3 * 24 * 3600 * 1000L, alarm.interval);
        // The first trigger is at least three days after the moment the test began.
        assertTrue(alarm.triggerAtTime - now >= 3 * 24 * 3600 * 1000L);

        alarm.operation.send();
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(service.class.getName(), started.getComponent().getClassName());
        assertEquals(U.ALARM_ID_NOTIFY, started.getIntExtra(U.ALARM, 0));
        // startCommand(0, 1) passes flags 0 and startId 1, which the service gives to stopSelf.
        service s = Robolectric.buildService(service.class, started).create().startCommand(0, 1).get();

        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(U.ALARM_ID_NOTIFY);
        assertEquals(context.getString(R.string.notify_title), shadowOf(n).getContentTitle().toString());
        assertTrue(shadowOf(s).isStoppedBySelf());
        n.contentIntent.send();
        assertEquals(main_activity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Starting again must neither add a second alarm nor move the trigger time.
        Screen.start(50);
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(alarm.triggerAtTime, alarms.getScheduledAlarms().get(0).triggerAtTime);
    }
}
