/*
 * Stops the alert sound on every broadcast it receives, then, only when notification permission is
 * granted, asks ServiceUtils for a service status report and starts the app's services; without
 * permission it only logs.
 */
package com.github.soltalia.nyp_eas.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.soltalia.nyp_eas.services.alerts.AlertSoundService;
import com.github.soltalia.nyp_eas.utils.PermissionUtils;
import com.github.soltalia.nyp_eas.utils.ServiceUtils;

public class NotificationDismissReceiver extends BroadcastReceiver {
    private static final String TAG = "NotificationDismissRcvr";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "Notification dismissed - stopping sounds and ensuring services are running");
        // This runs before the permission check, so the sound stops even when permission is
        // missing.
        AlertSoundService.stopSound(context);

        // Only check and restart services if notifications are enabled
        if (PermissionUtils.isNotificationPermissionGranted(context)) {
            Log.d(TAG, "Checking and ensuring app services are running after notification dismissal");
            ServiceUtils.getServiceStatusReport(context);
            // Runs after the status report, in the same order as the other receivers.
            ServiceUtils.StartAppServices(context);
        } else {
            Log.d(TAG, "Notification permissions not granted - skipping service restart");
        }
    }
}
