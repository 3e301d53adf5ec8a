package com.github.soltalia.nyp_eas.services;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import com.github.soltalia.nyp_eas.utils.ServiceUtils;

/**
 * Keeps the alert listener alive: each run restarts TelegramPushReceiverService if it has stopped,
 * then sets an alarm that runs this service again after CHECK_INTERVAL_MS.
 */
public class NotificationMonitorService extends Service {
    private static final String TAG = "NotificationMonitor";
    private static final long CHECK_INTERVAL_MS = 15 * 60 * 1000L;
    /**
     * Fixed, so each new alarm replaces the previous one and stopMonitoring can cancel it.
     */
    private static final int ALARM_REQUEST_CODE = 1001;

    public static void startMonitoring(Context context) {
        context.startService(new Intent(context, NotificationMonitorService.class));
    }

    public static void stopMonitoring(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(getAlarmIntent(context));
        context.stopService(new Intent(context, NotificationMonitorService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!ServiceUtils.isTelegramPushServiceRunning(this)) {
            Log.d(TAG, "TelegramPushReceiverService is not running, starting it");
            ServiceUtils.StartPushNotificationService(this);
        }
        scheduleNextCheck();
        return START_STICKY;
    }

    /**
     * Exact alarms need permission from API 31; without it the alarm is inexact but still fires
     * while idle.
     */
    private void scheduleNextCheck() {
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        long triggerAt = System.currentTimeMillis() + CHECK_INTERVAL_MS;
        PendingIntent alarmIntent = getAlarmIntent(this);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            // The while-idle alarms exist from API 23.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || alarmManager.canScheduleExactAlarms()) {
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
        } else {
            alarmManager.setAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAt, alarmIntent);
        }
        Log.d(TAG, "Next service check in " + CHECK_INTERVAL_MS / 60000 + " minutes");
    }

    private static PendingIntent getAlarmIntent(Context context) {
        Intent intent = new Intent(context, NotificationMonitorService.class);
        return PendingIntent.getService(context, ALARM_REQUEST_CODE, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
