package com.github.soltalia.nyp_eas.services.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.github.soltalia.nyp_eas.services.alerts.AlertSoundService;
import com.github.soltalia.nyp_eas.utils.PermissionUtils;
import com.github.soltalia.nyp_eas.utils.ServiceUtils;

/**
 * Receives broadcasts when FCM notifications are dismissed to ensure app services remain active
 */
public class FCMNotificationDismissReceiver extends BroadcastReceiver {
    private static final String TAG = "FCMNotifyDismissRcvr";
    /**
     * Public so whoever sends the broadcast can use the same action string. onReceive does not
     * check the action.
     */
    public static final String ACTION_FCM_NOTIFICATION_DISMISSED = "com.github.soltalia.nyp_eas.FCM_NOTIFICATION_DISMISSED";

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(TAG, "FCM notification dismissed - ensuring app stays active");
        // The sound stops first and always, even when permission is missing.
        AlertSoundService.stopSound(context);

        // Only check and restart services if notifications are enabled
        if (PermissionUtils.isNotificationPermissionGranted(context)) {
            Log.d(TAG, "Checking and ensuring app services are running after FCM notification dismissal");

            // The try keeps a service start failure inside onReceive; the sound has already been
            // stopped.
            try {
                // This will check service states and start any that have stopped
                ServiceUtils.getServiceStatusReport(context);
                ServiceUtils.StartAppServices(context);
                Log.d(TAG, "App services check and start completed");
            } catch (Exception e) {
                Log.e(TAG, "Failed to ensure app services are running", e);
            }
        } else {
            Log.d(TAG, "Notification permissions not granted - skipping service restart");
        }
    }
}
