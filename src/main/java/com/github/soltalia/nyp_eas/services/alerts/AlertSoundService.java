/*
 * playSound hands the raw resource id to onStartCommand in an intent. onStartCommand swaps in a
 * new MediaPlayer and posts stopRunnable on the main handler. When stopRunnable calls stopSelf,
 * onDestroy cancels any pending stop and releases the player. The mediaPlayer field and the single
 * stopRunnable instance are the state these steps share.
 */
package com.github.soltalia.nyp_eas.services.alerts;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.github.soltalia.nyp_eas.utils.Singleton;

import java.io.IOException;

/**
 * Plays a raw sound on the alarm stream, looping, for the number of seconds in the
 * alert_sound_duration preference, then stops itself. A new sound replaces the one playing.
 */
public class AlertSoundService extends Service {
    private static final String TAG = "AlertSoundService";
    private static final String EXTRA_SOUND_RES_ID = "soundResId";
    private static final String SOUND_DURATION_KEY = "alert_sound_duration";
    private static final String DEFAULT_SOUND_DURATION_SECONDS = "30";

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One fixed instance, so removeCallbacks can find and cancel the stop posted by an earlier
     * start.
     */
    private final Runnable stopRunnable = this::stopSelf;
    private MediaPlayer mediaPlayer;

    public static void playSound(Context context, int rawResId) {
        Intent intent = new Intent(context, AlertSoundService.class);
        intent.putExtra(EXTRA_SOUND_RES_ID, rawResId);
        context.startService(intent);
    }

    /**
     * Safe to call when nothing is playing; stopService then does nothing.
     */
    public static void stopSound(Context context) {
        context.stopService(new Intent(context, AlertSoundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing extra gives 0, which is never a valid resource id. The
        // service then stops, and its onDestroy also ends any sound already playing.
        int rawResId = intent != null ? intent.getIntExtra(EXTRA_SOUND_RES_ID, 0) : 0;
        if (rawResId == 0) {
            stopSelf();
            return START_NOT_STICKY;
        }

        // Replace whatever is playing, along with its pending stop.
        handler.removeCallbacks(stopRunnable);
        releasePlayer();

        mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_ALARM)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build());
            mediaPlayer.setDataSource(this, Uri.parse("android.resource://" + getPackageName() + "/" + rawResId));
            // prepare is synchronous and throws IOException when the source cannot be read; the
            // catch below handles that.
            mediaPlayer.prepare();
            mediaPlayer.setLooping(true);
            mediaPlayer.start();
        } catch (IOException e) {
            Log.e(TAG, "Could not play alert sound " + rawResId, e);
            mediaPlayer.release();
            mediaPlayer = null;
            stopSelf();
            return START_NOT_STICKY;
        }

        // The preference holds seconds as a string: the default "30" gives 30000 ms, after which
        // stopRunnable calls stopSelf.
        handler.postDelayed(stopRunnable, getSoundDurationMillis());
        return START_NOT_STICKY;
    }

    private long getSoundDurationMillis() {
        String seconds = Singleton.getSharedPreferences(this)
                .getString(SOUND_DURATION_KEY, DEFAULT_SOUND_DURATION_SECONDS);
        return Long.parseLong(seconds) * 1000L;
    }

    /**
     * Called both by a new start and by onDestroy. Nulling the field keeps a second call from
     * touching a released player.
     */
    private void releasePlayer() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(stopRunnable);
        releasePlayer();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
