/*
 * Checks both notification dismissal receivers: each one stops AlertSoundService, and only when
 * POST_NOTIFICATIONS is granted does it then start TelegramPushReceiverService and
 * NotificationMonitorService, in that order. dismissBoth sets the permission, sends each
 * broadcast, runs the main looper to deliver it, and pops the stopped and started services,
 * asserting that nothing else was started.
 */
package com.github.soltalia.nyp_eas.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.github.soltalia.nyp_eas.services.NotificationMonitorService;
import com.github.soltalia.nyp_eas.services.alerts.AlertSoundService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class DismissReceiversTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Both receivers, as Android delivers them: the plain one by name, the FCM one by its action. */
    private void dismissBoth(boolean permissionGranted) {
        ShadowApplication shadowApp = shadowOf(app);
        // The permission state decides whether the receivers restart the background services.
        if (permissionGranted) shadowApp.grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        else shadowApp.denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        for (Intent broadcast : new Intent[] {
                new Intent(app, NotificationDismissReceiver.class),
                new Intent(FCMNotificationDismissReceiver.ACTION_FCM_NOTIFICATION_DISMISSED).setPackage(app.getPackageName())}) {
            app.sendBroadcast(broadcast);
            // Broadcasts are delivered on the main looper, so it must run before the results are
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(AlertSoundService.class.getName(),
                    shadowApp.getNextStoppedService().getComponent().getClassName());
            if (permissionGranted) {
                assertEquals(TelegramPushReceiverService.class.getName(),
                        shadowApp.getNextStartedService().getComponent().getClassName());
                assertEquals(NotificationMonitorService.class.getName(),
                        shadowApp.getNextStartedService().getComponent().getClassName());
            }
            // After the expected starts, no further service start remains queued.
            assertNull(shadowApp.getNextStartedService());
        }
    }

    @Test
    public void dismissStopsSoundAndRestartsServicesWithPermission() {
        dismissBoth(true);
    }

    @Test
    public void dismissOnlyStopsSoundWithoutPermission() {
        dismissBoth(false);
    }
}
