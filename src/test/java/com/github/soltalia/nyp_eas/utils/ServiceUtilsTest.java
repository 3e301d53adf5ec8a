/*
 * Tests ServiceUtils' start, stop, restart and status helpers against Robolectric's records of
 * started and stopped service intents. Whether the push service counts as running comes only from
 * the ActivityManager shadow's service list. That list stays empty until pushServiceRunning fills
 * it, and the monitor service is never listed. Each getNext call removes one intent, so the
 * asserts fix both the order and the count.
 */
package com.github.soltalia.nyp_eas.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.github.soltalia.nyp_eas.services.NotificationMonitorService;
import com.github.soltalia.nyp_eas.services.receivers.TelegramPushReceiverService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class ServiceUtilsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void pushServiceRunning() {
        // Lists only TelegramPushReceiverService as running, since setServices replaces the whole
        // list.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, TelegramPushReceiverService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(Collections.singletonList(info));
    }

    private static void assertService(Class<?> expected, Intent intent) {
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }

    @Test
    public void startAppServicesStartsPushServiceOnlyWhenNotRunningAndAlwaysTheMonitor() {
        ServiceUtils.StartAppServices(app);
        assertService(TelegramPushReceiverService.class, shadowApp.getNextStartedService());
        assertService(NotificationMonitorService.class, shadowApp.getNextStartedService());
        // Null here means there were exactly two starts, with the push service first.
        assertNull(shadowApp.getNextStartedService());

        pushServiceRunning();
        ServiceUtils.StartAppServices(app);
        // With the push service listed as running, only the monitor is started.
        assertService(NotificationMonitorService.class, shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void stopPushNotificationServiceStopsItOnlyWhenRunningAndAlwaysTheMonitor() {
        ServiceUtils.StopPushNotificationService(app);
        // With nothing listed as running, only the monitor's stop is recorded, although the
        // monitor is not listed either.
        assertService(NotificationMonitorService.class, shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStoppedService());

        pushServiceRunning();
        ServiceUtils.StopPushNotificationService(app);
        assertService(TelegramPushReceiverService.class, shadowApp.getNextStoppedService());
        assertService(NotificationMonitorService.class, shadowApp.getNextStoppedService());
        assertNull(shadowApp.getNextStoppedService());
    }

    @Test
    public void forceRestartStopsThenStartsServices() {
        // The push service is not listed as running, so only the monitor is stopped before both
        // services are started.
        ServiceUtils.ForceRestartAppServices(app);
        assertService(NotificationMonitorService.class, shadowApp.getNextStoppedService());
        assertService(TelegramPushReceiverService.class, shadowApp.getNextStartedService());
        assertService(NotificationMonitorService.class, shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void statusReportSaysRunningOrStopped() {
        String report = ServiceUtils.getServiceStatusReport(app);
        // The two lines must be adjacent. A listed push service alone is enough for YES, even
        // though the monitor is never listed.
        assertTrue(report, report.contains("TelegramPushReceiverService: STOPPED\nAll Services Running: NO"));
        pushServiceRunning();
        report = ServiceUtils.getServiceStatusReport(app);
        assertTrue(report, report.contains("TelegramPushReceiverService: RUNNING\nAll Services Running: YES"));
    }
}
