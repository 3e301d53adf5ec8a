/*
 * Checks AlertSoundService's playback: a start command with a soundResId extra plays that raw
 * resource looping and stops the service after the stored duration, and a later start replaces the
 * sound and restarts that timer. reset registers media info for both raw sounds, because
 * ShadowMediaPlayer can only prepare data sources it knows. The service's private mediaPlayer
 * field is read by reflection, and the main looper is advanced to move its timer forward.
 */
package com.github.soltalia.nyp_eas.services.alerts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.utils.Singleton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AlertSoundServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void reset() {
        // Clears the cached settings so the duration stored in the first test, or its absence in
        // the second, is what the service reads.
        ReflectionHelpers.setStaticField(Singleton.class, "mSettings", null);
        for (int raw : new int[] {R.raw.default_alarm, R.raw.pager_alert}) {
            Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + raw);
            // Each sound is declared 2000 ms long with no preparation delay.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(2000, 0));
        }
    }

    private static Intent play(int raw) {
        return new Intent(RuntimeEnvironment.getApplication(), AlertSoundService.class).putExtra("soundResId", raw);
    }

    private static MediaPlayer player(ServiceController<AlertSoundService> controller) {
        // The field is replaced on each new sound, so the caller must fetch it again after every
        // start.
        return ReflectionHelpers.getField(controller.get(), "mediaPlayer");
    }

    @Test
    public void playsLoopingAndStopsItselfAfterTheSetDuration() {
        // Stores 5, which the timing below shows is read as seconds; commit writes it at once,
        // before the service reads it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("alert_sound_duration", "5").commit();
        ServiceController<AlertSoundService> controller =
                Robolectric.buildService(AlertSoundService.class, play(R.raw.default_alarm)).create().startCommand(0, 1);

        MediaPlayer player = player(controller);
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
        assertEquals(Uri.parse("android.resource://" + app.getPackageName() + "/" + R.raw.default_alarm),
                shadowOf(player).getSourceUri());

        // At 4900 ms the service is still running; the next 100 ms reaches 5000 and it stops
        // itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(shadowOf(controller.get()).isStoppedBySelf());
    }

    @Test
    public void aNewSoundReplacesTheOldAndStopSoundEndsIt() {
        ServiceController<AlertSoundService> controller =
                Robolectric.buildService(AlertSoundService.class, play(R.raw.default_alarm)).create().startCommand(0, 1);
        MediaPlayer first = player(controller);
        // No duration is stored here, and after 20 s the first sound has not been stopped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        controller.withIntent(play(R.raw.pager_alert)).startCommand(0, 2);
        MediaPlayer second = player(controller);
        // The new start command releases the old player, which is why its state is END.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        assertTrue(second.isPlaying());

        // The total is now 40 s from the first start but only 20 s from the second, so not
        // stopping shows the default 30 s timer restarted with the new sound.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20)); // the default 30 s restart with the new sound
        assertFalse(shadowOf(controller.get()).isStoppedBySelf());

        // stopSound sends a stop for the service; onDestroy is then run through the controller,
        // which releases the second player.
        AlertSoundService.stopSound(app);
        assertEquals(AlertSoundService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        controller.destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(second).getState());
    }
}
