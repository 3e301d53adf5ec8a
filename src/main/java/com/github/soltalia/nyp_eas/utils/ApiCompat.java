/*
 * Static pass-through helpers that build a notification channel, fetch a system service by class
 * from TelegramPushReceiverService, and request runtime permissions from MainActivity, each
 * forwarding its arguments unchanged.
 */
package com.github.soltalia.nyp_eas.utils;

import android.app.NotificationChannel;

import com.github.soltalia.nyp_eas.activities.MainActivity;
import com.github.soltalia.nyp_eas.services.receivers.TelegramPushReceiverService;

/**
 * Thin wrappers around framework calls made by other classes of the app.
 */
public final class ApiCompat {
    /**
     * Private constructor blocks instantiation, since every member is static.
     */
    private ApiCompat() {}

    public static NotificationChannel createChannel(String id, CharSequence name,
                                                    int importance) {
        return new NotificationChannel(id, name, importance);
    }

    public static Object systemServiceOf(TelegramPushReceiverService s, Class<?> type) {
        // Returned as Object, so callers must cast to the requested type.
        return s.getSystemService(type);
    }

    public static void requestPermissionsOf(MainActivity a, String[] permissions,
                                            int requestCode) {
        a.requestPermissions(permissions, requestCode);
    }
}
