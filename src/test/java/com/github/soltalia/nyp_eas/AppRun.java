/*
 * Each round of the run loop advances the main looper by the real time passed. runServices then
 * plays the system's part for services, using the start and stop intents the shadow Application
 * has recorded. Finally, print shows only what changed: new dialogs, new notification lines,
 * started activities, and the alert list when its text differs. The fields carry state between
 * rounds, so each item prints once and each service keeps a single instance until it stops.
 */
package com.github.soltalia.nyp_eas;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.github.soltalia.nyp_eas.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Set;

import stubs.backend.BackendStub;

/**
 * Not a test: the Android host for a run of the app, left out of the default test run. Starts the
 * backend stand-in, launches MainActivity as the launcher does, creates and starts the services
 * the app starts, and prints what a user would see. -Drun.seconds (default 60), -Drun.pager=true.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRun {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Keyed by service class name, so a second start reaches the live instance, as on a device.
     */
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    /**
     * Holds dialog objects by identity, so each dialog is printed once.
     */
    private final Set<Object> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    private final Set<String> seenNotifications = new HashSet<>();
    /**
     * The last alert-list text printed. It is kept when neither the list nor the empty view has
     * anything to show.
     */
    private String shown = "";
    /**
     * Grows with each delivered start, giving every onStartCommand a new startId.
     */
    private int startId;

    @Test
    public void run() throws Exception {
        // Long.getLong and Boolean.getBoolean read JVM system properties. run.pager counts only
        // when it equals true, ignoring case.
        long seconds = Long.getLong("run.seconds", 60);
        BackendStub backend = BackendStub.start();
        try {
            if (Boolean.getBoolean("run.pager")) {
                PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("receive_pager", true).commit();
            }
            // Granted up front so posting notifications does not hit the SecurityException path on
            // API 33 and up.
            shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
            // Registers both alarm sounds with the shadow media player, 3000 ms long, under the
            // same android.resource URI that AlertSoundService builds, so prepare finds them.
            for (int id : new int[] {R.raw.default_alarm, R.raw.pager_alert}) {
                Uri uri = Uri.parse("android.resource://" + app.getPackageName() + "/" + id);
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, uri), new ShadowMediaPlayer.MediaInfo(3000, 0));
            }
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            // setup runs the activity through create, start and resume, as a launch from the home
            // screen would.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
            System.out.println("[app] title: " + activity.getTitle());
            long end = System.currentTimeMillis() + seconds * 1000, last = System.currentTimeMillis();
            while (System.currentTimeMillis() < end) {
                long now = System.currentTimeMillis();
                // The looper clock follows real time, as on a phone.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.max(1, now - last)));
                last = now;
                runServices();
                try {
                    print(activity);
                } catch (java.util.ConcurrentModificationException postedMeanwhile) {
                    // an app thread posted a notification while it was read: read again next round
                }
                // Gives about five rounds a second, and leaves time for app threads to work
                // between rounds.
                Thread.sleep(200);
            }
        } finally {
            backend.stop();
        }
    }

    /** Android's part: start recorded service intents on one live instance per service, stop them. */
    @SuppressWarnings("unchecked")
    private void runServices() throws Exception {
        // Services that called stopSelf are destroyed and dropped first, so a later start creates
        // a fresh instance as Android would.
        services.values().removeIf(c -> {
            if (!shadowOf(c.get()).isStoppedBySelf()) return false;
            System.out.println("[host] stopped itself: " + c.get().getClass().getSimpleName());
            c.destroy();
            return true;
        });
        // Then come stopService calls; a stop for a service with no live instance is ignored.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<?> c = services.remove(i.getComponent().getClassName());
            if (c != null) {
                System.out.println("[host] stop service: " + i.getComponent().getShortClassName());
                c.destroy();
            }
        }
        // Starts go last, so a stop and a start recorded in the same round end with a fresh
        // running instance. A known service gets the new intent through withIntent before
        // startCommand.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            String name = i.getComponent().getClassName();
            ServiceController<? extends Service> c = services.get(name);
            if (c == null) {
                System.out.println("[host] create service: " + i.getComponent().getShortClassName());
                // The class comes from the intent's component name, hence the unchecked cast.
                c = Robolectric.buildService((Class<Service>) Class.forName(name), i).create();
                services.put(name, c);
            } else {
                c.withIntent(i);
            }
            c.startCommand(0, ++startId);
        }
    }

    private void print(MainActivity activity) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (!seen.add(d)) continue;
            StringBuilder s = new StringBuilder("[app] dialog: ");
            // Alert dialogs print a custom title view's texts in place of the plain title, then
            // any message and list items.
            if (d instanceof AlertDialog) {
                AlertDialog a = (AlertDialog) d;
                View custom = shadowOf(a).getCustomTitleView();
                s.append(custom != null ? texts(custom) : shadowOf(a).getTitle());
                CharSequence message = shadowOf(a).getMessage();
                if (message != null && message.length() > 0) s.append(" | ").append(message);
                Adapter items = a.getListView() != null ? a.getListView().getAdapter() : null;
                for (int i = 0; items != null && i < items.getCount(); i++) s.append("\n[app]   - ").append(items.getItem(i));
            } else {
                s.append(texts(d.getWindow().getDecorView()));
            }
            System.out.println(s);
        }
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        for (Notification n : shadowOf(nm).getAllNotifications()) {
            // A notification is identified by channel, title and text, so reposting the same
            // content prints nothing.
            String line = n.getChannelId() + " | " + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                    + " | " + oneLine(n.extras.getCharSequence(Notification.EXTRA_TEXT));
            if (seenNotifications.add(line)) System.out.println("[app] notification: " + line);
        }
        for (Intent i; (i = shadowOf(app).getNextStartedActivity()) != null; ) {
            System.out.println("[app] activity started: " + i);
        }
        ListView list = activity.findViewById(R.id.alerts);
        StringBuilder rows = new StringBuilder();
        Adapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are rebuilt from the adapter each round and compared as text, so only a change
            // reaches the output.
            View row = adapter.getView(i, null, list);
            rows.append("\n[app]   ").append(text(row, R.id.time)).append(" | ").append(text(row, R.id.alertTitle))
                    .append(" | ").append(oneLine(text(row, R.id.alertDesc)));
        }
        View none = activity.findViewById(R.id.noAlerts);
        // With no rows, the noAlerts view's text shows when that view is visible. Otherwise the
        // previous text stays and nothing prints.
        String now = adapter.getCount() > 0 ? "[app] alerts:" + rows
                : none.getVisibility() == View.VISIBLE ? "[app] no alerts: " + texts(none) : shown;
        if (!now.equals(shown)) System.out.println(shown = now);
    }

    private static CharSequence text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText();
    }

    private static String oneLine(CharSequence s) {
        return String.valueOf(s).replace("\n", " / ");
    }

    /** The texts of all TextViews under v, joined. */
    private static String texts(View v) {
        // Walks the view tree depth-first, skipping empty texts so no stray separators appear.
        if (v instanceof TextView) return oneLine(((TextView) v).getText());
        StringBuilder s = new StringBuilder();
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            String t = texts(((ViewGroup) v).getChildAt(i));
            if (!t.isEmpty()) s.append(s.length() > 0 ? " | " : "").append(t);
        }
        return s.toString();
    }
}
