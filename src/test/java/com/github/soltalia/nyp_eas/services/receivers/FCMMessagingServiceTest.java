/*
 * Feeds the FCM service a hand-built MESSAGING_EVENT intent that carries a Telegram message as
 * JSON, runs it under Robolectric, and checks what one push leaves behind: a notification whose id
 * is the message id, an entry in the shared recent-alert list, and started services. Capturing
 * records the RemoteMessage passed to onMessageReceived and counts the calls. reset clears static
 * state that outlives a test and grants POST_NOTIFICATIONS, which one test revokes again.
 */
package com.github.soltalia.nyp_eas.services.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.services.NotificationMonitorService;
import com.github.soltalia.nyp_eas.services.alerts.AlertSoundService;
import com.github.soltalia.nyp_eas.utils.Singleton;
import com.github.soltalia.nyp_eas.utils.StorageUtils;
import com.google.firebase.messaging.RemoteMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FCMMessagingServiceTest {
    private static final String EVENT_TIME = "gcm.notification.event_time";
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager nm = app.getSystemService(NotificationManager.class);

    /** Keeps the RemoteMessage the app's handleIntent builds, and counts the messages handled. */
    public static class Capturing extends FCMMessagingService {
        /**
         * Static so tests can read these after Robolectric has built and run the service; reset()
         * leaves them alone, so last is overwritten by each push and aPushIsHandledOnce zeroes
         * handled itself.
         */
        static RemoteMessage last;
        static int handled;

        @Override
        public void onMessageReceived(RemoteMessage remoteMessage) {
            last = remoteMessage;
            handled++;
            super.onMessageReceived(remoteMessage);
        }
    }

    @Before
    public void reset() {
        // Dropping the cached settings object makes the next use build it again instead of keeping
        // values from an earlier test.
        ReflectionHelpers.setStaticField(Singleton.class, "mSettings", null);
        ReflectionHelpers.<Set<?>>getStaticField(TelegramPushReceiverService.class, "processedUpdates").clear();
        // The alert list is shared between service instances, so clearing it through a throwaway
        // instance empties it for the service under test too.
        alerts().clear();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
    }

    private static List<Alert> alerts() {
        return new TelegramPushReceiverService().getRecentAlerts();
    }

    /**
     * Builds the intent as a push arrives: a sender in "from" and a "messageJson" field holding a
     * Telegram message from a supergroup titled RED. Its date is now in seconds, so the alert is
     * recent, and a null eventTime leaves the event-time extra out.
     */
    private static Intent push(int messageId, String eventTime) {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT");
        intent.putExtra("from", "1234567890");
        intent.putExtra("messageJson", ("{'message_id':" + messageId + ",'from':{'id':5810035337,'first_name':'Greg'},"
                + "'chat':{'id':-100,'type':'supergroup','title':'RED'},'date':" + System.currentTimeMillis() / 1000
                + ",'text':'Shelter in place'}").replace('\'', '"'));
        if (eventTime != null) intent.putExtra(EVENT_TIME, eventTime);
        return intent;
    }

    private List<String> startedServices() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedService call removes one intent, so the loop stops at null and a
        // second call returns an empty list.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) names.add(i.getComponent().getClassName());
        return names;
    }

    @Test
    public void pushBecomesAlertAndStartsAppServices() {
        Robolectric.buildService(FCMMessagingService.class, push(21, null)).create().startCommand(0, 1);

        assertNotNull(shadowOf(nm).getNotification(21));
        assertEquals(1, alerts().size());
        // The expected text is a heading built from the chat title RED, a newline, then the
        // message text.
        assertEquals("NYPrepper - RED Alert\nShelter in place", alerts().get(0).description);
        List<String> started = startedServices();
        assertTrue(started.toString(), started.contains(TelegramPushReceiverService.class.getName()));
        assertTrue(started.contains(NotificationMonitorService.class.getName()));
        assertTrue(started.contains(AlertSoundService.class.getName()));
    }

    @Test
    public void aPushIsHandledOnce() {
        Capturing.handled = 0;
        Robolectric.buildService(Capturing.class, push(23, null)).create().startCommand(0, 1);
        assertEquals(1, Capturing.handled);
    }

    @Test
    public void withoutNotificationPermissionNothingIsHandledButOldNotificationsGo() {
        // Posts notification 99 before the permission is revoked, to check that an already shown
        // notification is removed too.
        nm.notify(99, new Notification.Builder(app, "x").setSmallIcon(R.drawable.ic_launcher).build());
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);

        Robolectric.buildService(FCMMessagingService.class, push(22, null)).create().startCommand(0, 1);

        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
        assertTrue(alerts().isEmpty());
        assertEquals(new ArrayList<String>(), startedServices());
    }

    @Test
    public void invalidEventTimeIsRemovedBeforeHandling() {
        // The non-numeric and the negative value are expected to be stripped, while "0" and a
        // positive seconds value stay, which is what valid = i >= 2 encodes.
        String[] values = {"abc", "-1", "0", "1700000000"};
        for (int i = 0; i < values.length; i++) {
            Robolectric.buildService(Capturing.class, push(30 + i, values[i])).create().startCommand(0, 1);
            // RemoteMessage keeps its extras in a private field named bundle, read here by
            // reflection.
            Bundle extras = ReflectionHelpers.getField(Capturing.last, "bundle");
            boolean valid = i >= 2;
            assertEquals(values[i], valid, extras.containsKey(EVENT_TIME));
            if (valid) assertEquals(values[i], extras.getString(EVENT_TIME));
            // Pushes whose event time was removed still get a notification, numbered 30 to 33.
            assertNotNull(values[i], shadowOf(nm).getNotification(30 + i));
        }
        assertEquals(4, alerts().size());
    }
}
