/*
 * Checks NotificationMonitorService's periodic run: on each start command it starts
 * TelegramPushReceiverService when that service is not already running, and schedules its own next
 * start 15 minutes later. runMonitor starts the service once and asserts a single RTC_WAKEUP alarm
 * that is allowed while idle and fires a service PendingIntent back at NotificationMonitorService.
 * Whether the window is exact depends on ShadowAlarmManager.setCanScheduleExactAlarms.
 * stopMonitoring both cancels the pending alarm and stops the service.
 */
package com.github.soltalia.nyp_eas.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.github.soltalia.nyp_eas.services.receivers.TelegramPushReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowPendingIntent;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class NotificationMonitorServiceTest {
    /**
     * 15 minutes in milliseconds: 15 * 60 * 1000 = 900000.
     */
    private static final long INTERVAL = 15 * 60 * 1000L;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);
    private final ShadowAlarmManager alarms =
            shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));

    private ShadowAlarmManager.ScheduledAlarm runMonitor() {
        // Taken before the start so the trigger time can be bounded between before + INTERVAL and
        // after + INTERVAL, however long the start takes.
        long before = System.currentTimeMillis();
        Robolectric.buildService(NotificationMonitorService.class,
                new Intent(app, NotificationMonitorService.class)).create().startCommand(0, 1);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertTrue(alarm.getTriggerAtMs() >= before + INTERVAL
                && alarm.getTriggerAtMs() <= System.currentTimeMillis() + INTERVAL);
        assertTrue(alarm.isAllowWhileIdle());
        // The alarm restarts this same service, which keeps the monitor repeating.
        ShadowPendingIntent operation = shadowOf(alarm.operation);
        assertTrue(operation.isService());
        assertEquals(NotificationMonitorService.class.getName(),
                operation.getSavedIntent().getComponent().getClassName());
        // Exactly one alarm is scheduled per run.
        assertNull(alarms.getNextScheduledAlarm());
        return alarm;
    }

    @Test
    public void startsPushServiceWhenStoppedAndSchedulesExactRun() {
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        // With exact alarms allowed the window is exact, and the push service is started once.
        assertEquals(ShadowAlarmManager.WINDOW_EXACT, runMonitor().getWindowLengthMs());
        assertEquals(TelegramPushReceiverService.class.getName(),
                shadowApp.getNextStartedService().getComponent().getClassName());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void leavesRunningPushServiceAndSchedulesInexactRunWithoutExactAlarmPermission() {
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TelegramPushReceiverService.class);
        // Listing the push service as running makes the monitor skip starting it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        // Without exact-alarm permission the alarm falls back to a heuristic window.
        assertEquals(ShadowAlarmManager.WINDOW_HEURISTIC, runMonitor().getWindowLengthMs());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void stopMonitoringCancelsTheNextRun() {
        // Built with no intent, yet a single start still schedules exactly one alarm.
        Robolectric.buildService(NotificationMonitorService.class).create().startCommand(0, 1);
        assertEquals(1, alarms.getScheduledAlarms().size());
        // Cancels the scheduled run and also sends a stop for the monitor service.
        NotificationMonitorService.stopMonitoring(app);
        assertTrue(alarms.getScheduledAlarms().isEmpty());
        assertEquals(NotificationMonitorService.class.getName(),
                shadowApp.getNextStoppedService().getComponent().getClassName());
    }
}
