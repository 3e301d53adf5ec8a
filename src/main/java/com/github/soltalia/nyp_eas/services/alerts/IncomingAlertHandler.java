package com.github.soltalia.nyp_eas.services.alerts;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.activities.MainActivity;
import com.github.soltalia.nyp_eas.constants.IntentParameters;
import com.github.soltalia.nyp_eas.constants.NotificationChannels;
import com.github.soltalia.nyp_eas.constants.ThreatLevel;
import com.github.soltalia.nyp_eas.constants.ThreatTypes;
import com.github.soltalia.nyp_eas.mappers.ThreatTypeDrawableMapper;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.services.receivers.NotificationDismissReceiver;
import com.github.soltalia.nyp_eas.utils.ApiCompat;
import com.github.soltalia.nyp_eas.utils.PagerUtils;
import com.github.soltalia.nyp_eas.utils.Singleton;

/**
 * Turns an incoming alert into a notification and, when its level or pager settings call for it,
 * an alarm sound.
 */
public class IncomingAlertHandler {
    private static final String TAG = "IncomingAlertHandler";
    private static final String MIN_ALERT_LEVEL_KEY = "min_alert_level";
    /**
     * Must match the default of the min_alert_level list in the settings XML.
     */
    private static final String DEFAULT_MIN_ALERT_LEVEL = "ORANGE";

    /**
     * The notification id and both request codes come from the messageId, so each alert gets its
     * own notification and its own extras.
     */
    public static void ProcessIncomingAlert(Alert alert, Context context) {
        String threatType = alert.threatType;
        int soundResId = 0;

        if (PagerUtils.isPagerMessage(threatType)) {
            // Pager alerts are not shown at all unless the user subscribed to them.
            if (!PagerUtils.isSubscribedToPagerMessages(context)) {
                Log.d(TAG, "Not subscribed to pager messages, skipping alert " + alert.messageId);
                return;
            }
            if (PagerUtils.isPagerRingtoneEnabled(context)) {
                soundResId = R.raw.pager_alert;
            }
        } else if (isAtOrAboveMinimumLevel(threatType, context)) {
            soundResId = R.raw.default_alarm;
        }

        String channelId;
        if (soundResId != 0) {
            channelId = NotificationChannels.NOTIFY_ALERT;
        } else if (ThreatTypes.TEST.equals(threatType)) {
            channelId = NotificationChannels.NOTIFY_TEST;
        } else {
            channelId = NotificationChannels.NOTIFY_STANDARD;
        }
        createNotificationChannel(context, channelId);

        int notificationId = alert.messageId;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon(ThreatTypeDrawableMapper.ThreatTypeToDrawable(threatType))
                .setContentTitle("NYPrepper " + threatType + " Alert")
                .setContentText(alert.description)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(alert.description))
                .setPriority(soundResId != 0 ? NotificationCompat.PRIORITY_HIGH : NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(createOpenIntent(context, alert, notificationId))
                .setDeleteIntent(createDismissIntent(context, notificationId));

        try {
            NotificationManagerCompat.from(context).notify(notificationId, builder.build());
        } catch (SecurityException e) {
            // Thrown on API 33+ when POST_NOTIFICATIONS has not been granted.
            Log.e(TAG, "Not allowed to post notification for alert " + alert.messageId, e);
        }

        if (soundResId != 0) {
            AlertSoundService.playSound(context, soundResId);
        }
    }

    /**
     * Only GREEN to BLACK count as levels. A minimum of DISABLED never sounds.
     */
    private static boolean isAtOrAboveMinimumLevel(String threatType, Context context) {
        ThreatLevel level = ThreatLevel.fromString(threatType);
        if (level == ThreatLevel.OTHER_INVALID || level == ThreatLevel.DISABLED) {
            return false;
        }
        String minimumValue = Singleton.getSharedPreferences(context)
                .getString(MIN_ALERT_LEVEL_KEY, DEFAULT_MIN_ALERT_LEVEL);
        ThreatLevel minimum = ThreatLevel.fromString(minimumValue);
        if (minimum == ThreatLevel.DISABLED) {
            return false;
        }
        return level.ordinal() >= minimum.ordinal();
    }

    /**
     * Opens MainActivity with the description, which it uses to open the alert's link. SINGLE_TOP
     * delivers it to onNewIntent when MainActivity is already on top.
     */
    private static PendingIntent createOpenIntent(Context context, Alert alert, int requestCode) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra(IntentParameters.THREAT_DESCRIPTION, alert.description);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return PendingIntent.getActivity(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private static PendingIntent createDismissIntent(Context context, int requestCode) {
        Intent intent = new Intent(context, NotificationDismissReceiver.class);
        return PendingIntent.getBroadcast(context, requestCode, intent,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Creating an existing channel again is a no-op. No channel has a sound of its own: the alarm
     * comes from AlertSoundService.
     */
    private static void createNotificationChannel(Context context, String channelId) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        String name;
        int importance;
        if (NotificationChannels.NOTIFY_ALERT.equals(channelId)) {
            name = NotificationChannels.NOTIFY_ALERT_NAME;
            importance = NotificationManager.IMPORTANCE_HIGH;
        } else if (NotificationChannels.NOTIFY_TEST.equals(channelId)) {
            name = NotificationChannels.NOTIFY_TEST_NAME;
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        } else {
            name = NotificationChannels.NOTIFY_STANDARD_NAME;
            importance = NotificationManager.IMPORTANCE_DEFAULT;
        }
        NotificationChannel channel = ApiCompat.createChannel(channelId, name, importance);
        channel.setSound(null, null);
        NotificationManager manager = context.getSystemService(NotificationManager.class);
        manager.createNotificationChannel(channel);
    }
}
