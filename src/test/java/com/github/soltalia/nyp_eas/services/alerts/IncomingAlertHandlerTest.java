/*
 * Checks how IncomingAlertHandler turns an Alert into a notification and possibly an alarm sound.
 * post builds an alert with a fresh message id, processes it and returns the notification posted
 * under that id, or null if none was posted. sound reads which raw resource AlertSoundService was
 * started with, asserting that no second service start followed. The stored minimum level,
 * receive_pager and play_pager_sound choose between the alert, standard and test channels and
 * whether a sound plays. Singleton's cached settings are cleared before each test so these stored
 * values take effect.
 */
package com.github.soltalia.nyp_eas.services.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.activities.MainActivity;
import com.github.soltalia.nyp_eas.constants.IntentParameters;
import com.github.soltalia.nyp_eas.constants.NotificationChannels;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.services.receivers.NotificationDismissReceiver;
import com.github.soltalia.nyp_eas.utils.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class IncomingAlertHandlerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    /**
     * Pre-incremented in post, so the first alert is 101 and every alert in a test gets its own
     * notification.
     */
    private int nextId = 100;

    @Before
    public void reset() {
        ReflectionHelpers.setStaticField(Singleton.class, "mSettings", null);
    }

    private Notification post(String threatType) {
        Alert alert = new Alert();
        alert.messageId = ++nextId;
        alert.threatType = threatType;
        // The id in the description lets the tap test match the exact text carried to
        // MainActivity.
        alert.description = "Details at https://example.org/" + nextId;
        IncomingAlertHandler.ProcessIncomingAlert(alert, app);
        // The notification is looked up by messageId, so messageId doubles as the notification id.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(nextId);
    }

    /** The sound AlertSoundService was asked to play, 0 if it was not started. */
    private int sound() {
        Intent started = shadowOf(app).getNextStartedService();
        // A missing start returns 0, the same value an alert with no sound is expected to give.
        if (started == null) return 0;
        assertEquals(AlertSoundService.class.getName(), started.getComponent().getClassName());
        assertNull(shadowOf(app).getNextStartedService());
        return started.getIntExtra("soundResId", 0);
    }

    private void assertAlert(String threatType, String channel, int sound) {
        // The threat type is the assertion message, so a failure names the level that broke.
        assertEquals(threatType, channel, post(threatType).getChannelId());
        assertEquals(threatType, sound, sound());
    }

    @Test
    public void levelsFromTheStoredMinimumSoundTheAlarm() {
        // With no stored minimum, ORANGE sounds the alarm while YELLOW only gets a standard
        // notification.
        assertAlert("ORANGE", NotificationChannels.NOTIFY_ALERT, R.raw.default_alarm); // default minimum
        assertAlert("YELLOW", NotificationChannels.NOTIFY_STANDARD, 0);

        // With RED as the minimum: BLACK and lowercase red sound, ORANGE falls below, "Test" goes
        // to the test channel and an unknown type is standard.
        prefs.edit().putString("min_alert_level", "RED").commit();
        assertAlert("BLACK", NotificationChannels.NOTIFY_ALERT, R.raw.default_alarm);
        assertAlert("red", NotificationChannels.NOTIFY_ALERT, R.raw.default_alarm);
        assertAlert("ORANGE", NotificationChannels.NOTIFY_STANDARD, 0);
        assertAlert("Test", NotificationChannels.NOTIFY_TEST, 0);
        assertAlert("Some Chat", NotificationChannels.NOTIFY_STANDARD, 0);

        // DISABLED silences every level, even BLACK.
        prefs.edit().putString("min_alert_level", "DISABLED").commit();
        assertAlert("BLACK", NotificationChannels.NOTIFY_STANDARD, 0);
    }

    @Test
    public void pagerAlertsFollowThePagerSettings() {
        // Pager messages are off by default, so nothing is posted and no sound starts.
        assertNull(post("PAGER"));
        assertEquals(0, sound());

        // Only receive_pager is set, so the pager sound plays with play_pager_sound left unset.
        prefs.edit().putBoolean("receive_pager", true).commit();
        assertAlert("PAGER", NotificationChannels.NOTIFY_ALERT, R.raw.pager_alert);

        prefs.edit().putBoolean("play_pager_sound", false).commit();
        // Turning off play_pager_sound keeps the notification but moves it to the standard channel
        // without sound.
        assertAlert("PAGER", NotificationChannels.NOTIFY_STANDARD, 0);
    }

    @Test
    public void tapOpensMainActivityWithTheDescriptionAndDismissGoesToTheReceiver() {
        Notification n = post("GREEN");

        // Tapping opens MainActivity and passes the alert description under THREAT_DESCRIPTION.
        ShadowPendingIntent open = shadowOf(n.contentIntent);
        assertTrue(open.isActivityIntent());
        assertEquals(MainActivity.class.getName(), open.getSavedIntent().getComponent().getClassName());
        assertEquals("Details at https://example.org/" + nextId,
                open.getSavedIntent().getStringExtra(IntentParameters.THREAT_DESCRIPTION));

        // Dismissing broadcasts to NotificationDismissReceiver.
        ShadowPendingIntent dismiss = shadowOf(n.deleteIntent);
        assertTrue(dismiss.isBroadcastIntent());
        assertEquals(NotificationDismissReceiver.class.getName(), dismiss.getSavedIntent().getComponent().getClassName());
    }
}
