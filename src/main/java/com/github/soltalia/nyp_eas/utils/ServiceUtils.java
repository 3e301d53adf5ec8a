package com.github.soltalia.nyp_eas.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.github.soltalia.nyp_eas.services.NotificationMonitorService;
import com.github.soltalia.nyp_eas.services.receivers.TelegramPushReceiverService;

import java.util.List;

/**
 * Utility class for managing service operations
 */
public class ServiceUtils {

    private static final String TAG = "SERVICE_UTIL";

    /**
     * Check if a specific service is currently running
     * @param context Application context
     * @param serviceClass The service class to check
     * @return true if the service is running, false otherwise
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        // Any failure to get the ActivityManager or the list of running services counts as "not
        // running", so callers will try to start the service again.
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager == null) {
            Log.w(TAG, "ActivityManager is null, cannot check service status");
            return false;
        }

        try {
            // Integer.MAX_VALUE puts no limit on the list size. From API 26 the list holds only
            // this app's own services, which is all this check needs.
            for (ActivityManager.RunningServiceInfo service : activityManager.getRunningServices(Integer.MAX_VALUE)) {
                // Matches on the fully qualified class name, so a service with the same simple
                // name in another package does not count.
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    Log.d(TAG, "Service " + serviceClass.getName() + " is running");
                    return true;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "Error checking if service is running: " + serviceClass.getSimpleName(), e);
            return false;
        }
        
        Log.d(TAG, "Service " + serviceClass.getName() + " is not running");
        return false;
    }

    /**
     * Check if the TelegramPushReceiverService is running
     * @param context Application context
     * @return true if the service is running, false otherwise
     */
    public static boolean isTelegramPushServiceRunning(Context context) {
        return isServiceRunning(context, TelegramPushReceiverService.class);
    }

    /**
     * Check if all required services are running
     * @param context Application context
     * @return true if TelegramPushReceiverService is running, false otherwise
     */
    public static boolean areAllServicesRunning(Context context) {
        // Only the push service is checked. The notification monitor is not part of this result,
        // which is why StartAppServices starts it every time.
        boolean pushServiceRunning = isTelegramPushServiceRunning(context);
        
        Log.d(TAG, "Service status check - TelegramPushService: " + pushServiceRunning);
        return pushServiceRunning;
    }

    /**
     * Start all app services if they are not already running
     * @param context Application context
     */
    public static void StartAppServices(Context context) {
        Log.d(TAG, "Checking and starting app services");
        
        // Check if all services are already running
        if (areAllServicesRunning(context)) {
            Log.d(TAG, "All required services are already running, skipping start");
        } else {
            Log.d(TAG, "Some services are not running, starting them");

            // Start the push notification service using the existing method
            StartPushNotificationService(context);
        }
        
        // Start the notification monitoring service
        try {
            // Runs whether or not the push service was already up, so the monitor is always asked
            // to start.
            NotificationMonitorService.startMonitoring(context);
            Log.d(TAG, "Ensured notification monitoring service is active");
        } catch (Exception e) {
            Log.e(TAG, "Failed to start notification monitoring", e);
        }
    }

    /**
     * Force restart all app services
     * @param context Application context
     */
    public static void ForceRestartAppServices(Context context) {
        Log.d(TAG, "Force restarting all app services");
        
        // Stop push notification service
        StopPushNotificationService(context);
        
        // Short delay between stopping and starting
        try {
            // Blocks the calling thread for one second, so do not call this from a thread that
            // must stay responsive.
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Restores the interrupt flag so callers can see it. The restart still goes ahead.
            Thread.currentThread().interrupt();
        }

        // Start the push notification service
        StartPushNotificationService(context);
        
        // Restart the notification monitoring service
        try {
            NotificationMonitorService.startMonitoring(context);
            Log.d(TAG, "Force restarted notification monitoring service");
        } catch (Exception e) {
            Log.e(TAG, "Failed to force restart notification monitoring", e);
        }
    }

    /**
     * Start the TelegramPushReceiverService
     * @param context Application context
     */
    public static void StartPushNotificationService(Context context) {
        if (isTelegramPushServiceRunning(context)) {
            Log.d(TAG, "TelegramPushReceiverService is already running, skipping start");
            return;
        }
        
        Log.d(TAG, "TelegramPushReceiverService is not running, starting service");
        try {
            Intent serviceIntent = new Intent(context, TelegramPushReceiverService.class);
            
            // From API 26, startForegroundService requires the started service to call
            // startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d(TAG, "Starting telegram push receiver foreground service");
                try {
                    context.startForegroundService(serviceIntent);
                    Log.d(TAG, "Successfully started foreground service");
                } catch (Exception e) {
                    // The fallback startService can also throw on newer API levels. If it does,
                    // the outer catch only logs the error.
                    Log.w(TAG, "Failed to start foreground service, trying regular service", e);
                    // Fall back to regular service if foreground service fails
                    context.startService(serviceIntent);
                }
            } else {
                Log.d(TAG, "Starting telegram push receiver service");
                context.startService(serviceIntent);
            }
        } catch (Exception e) {
            // Start failures are logged and never passed on to the caller.
            Log.e(TAG, "Failed to start service", e);
        }
    }

    /**
     * Stop the TelegramPushReceiverService
     * @param context Application context
     */
    public static void StopPushNotificationService(Context context) {
        if (!isTelegramPushServiceRunning(context)) {
            Log.d(TAG, "TelegramPushReceiverService is not running, skipping stop");
        } else {
            Log.d(TAG, "Stopping TelegramPushReceiverService");
            Intent serviceIntent = new Intent(context, TelegramPushReceiverService.class);
            context.stopService(serviceIntent);
        }
        
        // Also stop the notification monitoring service
        try {
            // The monitor is stopped even when the push service was not running.
            NotificationMonitorService.stopMonitoring(context);
            Log.d(TAG, "Stopped notification monitoring service");
        } catch (Exception e) {
            Log.e(TAG, "Failed to stop notification monitoring", e);
        }
    }

    /**
     * Stop all app services
     * @param context Application context
     */
    public static void StopAllServices(Context context) {
        Log.d(TAG, "Stopping all app services");
        // Also stops the notification monitor, because StopPushNotificationService does that.
        StopPushNotificationService(context);
    }

    /**
     * Get a status report of all services (for debugging)
     * @param context Application context
     * @return String containing service status information
     */
    public static String getServiceStatusReport(Context context) {
        StringBuilder report = new StringBuilder();
        report.append("=== Service Status Report ===\n");
        report.append("TelegramPushReceiverService: ").append(isTelegramPushServiceRunning(context) ? "RUNNING" : "STOPPED").append("\n");
        // This runs a second, separate running-services query, so the two lines can disagree if a
        // service changes state between the calls.
        report.append("All Services Running: ").append(areAllServicesRunning(context) ? "YES" : "NO").append("\n");
        report.append("============================");
        
        String reportString = report.toString();
        Log.d(TAG, reportString);
        return reportString;
    }
}
