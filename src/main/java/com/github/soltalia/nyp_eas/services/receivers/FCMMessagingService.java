package com.github.soltalia.nyp_eas.services.receivers;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.annotation.NonNull;

import com.github.soltalia.nyp_eas.services.NotificationMonitorService;
import com.github.soltalia.nyp_eas.utils.PermissionUtils;
import com.github.soltalia.nyp_eas.utils.ServiceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.pengrad.telegrambot.model.Message;

public class FCMMessagingService extends FirebaseMessagingService {

    private static final String TAG = "FCMMessagingService";
    /**
     * Only this extras key is inspected and possibly removed before the message is handled.
     */
    private static final String EVENT_TIME_KEY = "gcm.notification.event_time";
    /** A token refresh, which the super call hands to onNewToken. */
    private static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    @Override
    public void handleIntent(Intent intent) {
        // Intercept the intent to fix invalid event_time values before Firebase processes them
        if (intent != null) {
            Bundle extras = intent.getExtras();
            if (extras != null && extras.containsKey(EVENT_TIME_KEY)) {
                String eventTimeValue = extras.getString(EVENT_TIME_KEY);

                // A null value is kept; only a present, unparseable or negative value is removed.
                if (eventTimeValue != null && isEventTimeInvalid(eventTimeValue)) {
                    Log.w(TAG, "Removing invalid event_time: " + eventTimeValue);
                    // The key is removed before the RemoteMessage is built from this same bundle,
                    // so the message handled below no longer carries it.
                    extras.remove(EVENT_TIME_KEY);
                }
            }

            // Manually construct and process the RemoteMessage with cleaned extras
            if (extras != null && !ACTION_NEW_TOKEN.equals(intent.getAction())) {
                // With no extras, or for a new token, the message is not dispatched here and only
                // the super call runs.
                RemoteMessage remoteMessage = new RemoteMessage(extras);
                onMessageReceived(remoteMessage);
                // Handled: super would dispatch the same message a second time.
                return;
            }
        }

        // Call super to continue normal processing if needed
        super.handleIntent(intent);
    }

    /**
     * Returns true for text that is not a long, such as "abc" or "1.5", or for a negative value
     * such as "-1". Zero and positive values are kept.
     */
    private boolean isEventTimeInvalid(String eventTime) {
        try {
            long value = Long.parseLong(eventTime);
            return value > Long.MAX_VALUE || value < 0;
        } catch (NumberFormatException e) {
            Log.e(TAG, "Invalid event_time format: " + eventTime, e);
            return true;
        }
    }

    @Override
    public void onMessageReceived(@NonNull RemoteMessage remoteMessage) {
        Log.d(TAG, "From: " + remoteMessage.getFrom());
        // Runs first on every message, whatever the permission state, and clears all notifications
        // this app has posted.
        dismissAllNotifications(this);

        // Check and ensure app services are running when FCM message received

        if (PermissionUtils.isNotificationPermissionGranted(this)) {
            Log.d(TAG, "FCM message received - checking and ensuring app services are running");

            // The report's return value is not used here. It runs before the start call.
            ServiceUtils.getServiceStatusReport(this);
            ServiceUtils.StartAppServices(this);

            NotificationMonitorService.startMonitoring(this);
        }


        if (PermissionUtils.isNotificationPermissionGranted(this)) {
            Log.d(TAG, "Fcm push notification received, has notification permissions, creating notification.");
            // Check if message contains a data payload
            String messageJson = remoteMessage.getData().get("messageJson");
            // An absent or empty "messageJson" entry shows nothing.
            if (messageJson != null && !messageJson.isEmpty())
                // Parse and display the message
                try {
                    Gson gson = new Gson();
                    Message message = gson.fromJson(messageJson, Message.class);
                    Log.d(TAG, "Received message: " + message);
                    TelegramPushReceiverService.SendAlert(message, this);
                } catch (Exception e) {
                    // Parse or send failures are logged and not rethrown, so the message handling
                    // still returns normally.
                    Log.e(TAG, "Error parsing message JSON", e);
                }
        }else{
            Log.d(TAG, "Fcm push notification received but notifications not enabled - skipping service start");

        }
    }

    @Override
    public void onNewToken(@NonNull String token) {
        Log.d(TAG, "Refreshed token: " + token);

        // Only logs the token; nothing leaves the device.
        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
        // Only logs the token; nothing is sent yet
        Log.d(TAG, "Sending token to server: " + token);
    }
    public static void dismissAllNotifications(Context context) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

}
