/*
 * Robolectric tests for the home screen: the recent-alerts list and its row and toolbar links, the
 * first-launch prompts, notification permission results, FCM token registration against a local
 * backend stub, the polling timer's lifetime and bottom navigation. build() creates each activity
 * through setup, records its controller so tearDown can pause, stop and destroy it, and idles the
 * main looper so posted work runs. setUp resets the Singleton's mSettings field and the
 * recent-alerts list, so one test's state does not reach the next. Several tests launch the screen
 * more than once and call ShadowDialog.reset() in between, so dialog() only sees the prompts of
 * the latest launch.
 */
package com.github.soltalia.nyp_eas.activities;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.view.menu.ActionMenuItemView;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.services.NotificationMonitorService;
import com.github.soltalia.nyp_eas.services.receivers.TelegramPushReceiverService;
import com.github.soltalia.nyp_eas.utils.Singleton;
import com.github.soltalia.nyp_eas.utils.StorageUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.stream.Collectors;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The screen opens this URL for an alert without a video link and for the livestream button,
     * as rowsButtonsAndToolbarOpenTheirTargets checks.
     */
    private static final String STREAM = "https://stream-redirect.example:30777/YoutubeRedirect/Live";
    /**
     * Holds every controller made by build() or added by a test; each is torn down after the test.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Setting the static mSettings field to null stops a settings object held from an earlier
        // test from being reused.
        ReflectionHelpers.setStaticField(Singleton.class, "mSettings", null);
        // Empties the list returned by getRecentAlerts, so alerts from an earlier test do not
        // appear here.
        new TelegramPushReceiverService().getRecentAlerts().clear();
    }

    @After
    public void tearDown() {
        // Paused activities stop their polling timer's reloads.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
    }

    private ActivityController<MainActivity> build(Intent intent) {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class, intent).setup();
        controllers.add(c);
        idle();
        return c;
    }

    private MainActivity launch() {
        return build(null).get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitReload(MainActivity a) throws InterruptedException {
        // Polls for up to 15 seconds, idling the main looper every 20 ms so the reload's posted UI
        // work can finish. The assertion after the loop fails the test if it times out.
        for (long end = System.currentTimeMillis() + 15000; a.isReloading && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            idle();
        }
        assertFalse(a.isReloading);
    }

    private static Alert alert(int id, String type, String desc, long date) {
        Alert a = new Alert();
        a.messageId = id;
        a.threatType = type;
        a.description = desc;
        // Dates are seconds since the epoch narrowed to int, which stays in range until 2038.
        a.date = (int) date;
        return a;
    }

    private Intent next() {
        // Pops the next activity intent the application recorded, or null when none is left, so
        // each call consumes one start.
        return shadowOf(app).getNextStartedActivity();
    }

    private void assertOpens(String url) {
        Intent i = next();
        assertEquals(Intent.ACTION_VIEW, i.getAction());
        assertEquals(url, i.getDataString());
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }

    /**
     * Returns the first shown AlertDialog whose title matches, or null. Tests use null to prove
     * that a prompt was skipped.
     */
    private static AlertDialog dialog(String title) {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof AlertDialog && title.equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
                return (AlertDialog) d;
            }
        }
        return null;
    }

    private static void ok(AlertDialog d) {
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsAlertsOfLastTwoDaysNewestFirstElsePlaceholder() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        // Three alerts, one at 47 hours old, one at one minute old and one at 49 hours old. Only
        // the first two should be listed, so the screen's cut-off lies between 47 and 49 hours,
        // and the one-minute-old alert must come first.
        new StorageUtils(app).saveAlerts(Arrays.asList(
                alert(1, "YELLOW", "older", now - 47 * 3600),
                alert(2, "RED", "newest", now - 60),
                alert(3, "GREEN", "too old", now - 49 * 3600)));
        ActivityController<MainActivity> c = build(null);
        MainActivity a = c.get();
        awaitReload(a);

        ListView list = a.findViewById(R.id.alerts);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(View.GONE, a.findViewById(R.id.noAlerts).getVisibility());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("RED", text(row, R.id.alertTitle));
        assertEquals("newest", text(row, R.id.alertDesc));
        // Only the ending is compared, because the time column may carry text before the h:mm
        // clock time. Both use the default locale.
        String time = new SimpleDateFormat("h:mm a", Locale.getDefault()).format(new Date((now - 60) * 1000));
        assertTrue(text(row, R.id.time), text(row, R.id.time).endsWith(time));
        assertEquals("older", text(list.getAdapter().getView(1, null, list), R.id.alertDesc));

        // Empties storage; pausing and resuming then triggers a reload that must show the
        // placeholder instead of rows.
        new StorageUtils(app).saveAlerts(Collections.emptyList());
        c.pause().resume();
        awaitReload(a);
        assertEquals(0, list.getAdapter().getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.noAlerts).getVisibility());
    }

    @Test
    public void rowsButtonsAndToolbarOpenTheirTargets() throws Exception {
        long now = System.currentTimeMillis() / 1000;
        new StorageUtils(app).saveAlerts(Arrays.asList(
                alert(1, "RED", "Watch www.youtube.com/watch?v=abc, now", now - 60),
                alert(2, "YELLOW", "No video", now - 120)));
        MainActivity a = launch();
        awaitReload(a);
        ListView list = a.findViewById(R.id.alerts);

        list.performItemClick(null, 0, 0);
        assertOpens("https://www.youtube.com/watch?v=abc");
        // Row 1 has no link, so tapping it falls back to the livestream URL.
        list.performItemClick(null, 1, 1);
        assertOpens(STREAM);
        a.findViewById(R.id.go_to_livestream).performClick();
        assertOpens(STREAM);
        a.findViewById(R.id.donate_button).performClick();
        assertOpens("https://www.paypal.com/paypalme/ExampleDonate");

        View decor = a.getWindow().getDecorView();
        // The share item starts a chooser that wraps an ACTION_SEND intent whose text is the store
        // link.
        tapToolbar(decor, "share");
        Intent chooser = next();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.example.nyp_eas",
                send.getStringExtra(Intent.EXTRA_TEXT));
        tapToolbar(decor, "settings");
        assertEquals(SettingsActivity.class.getName(), next().getComponent().getClassName());
    }

    /** Taps the toolbar icon whose item has this title. */
    private static void tapToolbar(View v, String title) {
        // Walks the view tree depth-first and clicks every matching menu item view, still
        // searching the children after a click.
        if (v instanceof ActionMenuItemView && title.contentEquals(((ActionMenuItemView) v).getItemData().getTitle())) {
            v.performClick();
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            tapToolbar(((ViewGroup) v).getChildAt(i), title);
        }
    }

    @Test
    public void alertLevelDialogStoresChoiceOnce() {
        launch();
        // The alert-level prompt is identified by the text in its custom title view, not by a
        // dialog title.
        AlertDialog d = null;
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            View t = x instanceof AlertDialog ? shadowOf((AlertDialog) x).getCustomTitleView() : null;
            if (t != null && "Set a Minimum Alert Sound Level".equals(text(t, R.id.dialog_title))) d = (AlertDialog) x;
        }
        // Item index 2 maps to ORANGE. The chosen level and the shown flag are stored, and the
        // dialog closes.
        shadowOf(d).clickOnItem(2);
        idle();
        assertEquals("ORANGE", prefs().getString("min_alert_level", null));
        assertTrue(prefs().getBoolean("has_shown_alert_level_dialog", false));
        assertFalse(d.isShowing());

        // With the flag set, a second launch must show no AlertDialog that has a custom title
        // view.
        ShadowDialog.reset();
        launch();
        for (Dialog x : ShadowDialog.getShownDialogs()) {
            assertFalse(x instanceof AlertDialog && shadowOf((AlertDialog) x).getCustomTitleView() != null);
        }
    }

    @Test
    public void notificationPromptRequestsPermissionAndGrantStartsPushService() {
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // With registration marked as done, the launch makes no token request, so no backend is
        // needed.
        prefs().edit().putBoolean("hasDoneFcmRegistration", true).commit(); // no token post here
        MainActivity a = launch();
        // While the permission is denied, nothing is started before the prompt is answered.
        assertNull(shadowOf(app).getNextStartedService());
        ok(dialog("Allow Notifications"));
        assertArrayEquals(new String[] {Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(a).getLastRequestedPermission().requestedPermissions);
        // The request code the screen used, replayed below to drive its result handling directly.
        int code = shadowOf(a).getLastRequestedPermission().requestCode;
        String[] perms = {Manifest.permission.POST_NOTIFICATIONS};

        // A denied result starts nothing, while a granted result for the same code starts the push
        // receiver service.
        a.onRequestPermissionsResult(code, perms, new int[] {PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(app).getNextStartedService());
        a.onRequestPermissionsResult(code, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertEquals(TelegramPushReceiverService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
        // Other request codes need two granted results.
        a.onRequestPermissionsResult(code + 1, perms, new int[] {PackageManager.PERMISSION_GRANTED});
        assertNull(shadowOf(app).getNextStartedService());
        // Two entries with results {0, 0}; 0 is PERMISSION_GRANTED, so this result meets the
        // two-grant rule and a service starts.
        a.onRequestPermissionsResult(code + 1, new String[2], new int[] {0, 0});
        assertNotNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void grantedPermissionStartsServicesAndRegistersFcmToken() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        BackendStub server = BackendStub.start();
        try {
            launch();
            // The permission is already granted, so the prompt is skipped.
            assertNull(dialog("Allow Notifications"));
            List<String> started = new ArrayList<>();
            // Drains every started-service intent, since the order of the two service starts is
            // not checked.
            for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
                started.add(i.getComponent().getClassName());
            }
            assertTrue(started.toString(), started.contains(TelegramPushReceiverService.class.getName()));
            assertTrue(started.toString(), started.contains(NotificationMonitorService.class.getName()));

            // The token that the stub must have received from the screen.
            String token = FirebaseMessaging.getInstance().getToken().getResult();
            // The flag is written once the server has answered.
            for (long end = System.currentTimeMillis() + 15000; !(server.registeredTokens().contains(token)
                    && prefs().getBoolean("hasDoneFcmRegistration", false)) && System.currentTimeMillis() < end; ) {
                Thread.sleep(50);
                idle();
            }
            assertTrue(server.registeredTokens().contains(token));
            assertTrue(prefs().getBoolean("hasDoneFcmRegistration", false));
        } finally {
            server.stop();
        }
    }

    @Test
    public void failedFcmRegistrationIsTriedAgainOnTheNextLaunch() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        launch(); // no backend: the registration fails
        // Waits for the screen's error log under tag MainActivity, then checks that the done flag
        // stayed false so the next launch tries again.
        ScreensSupport.await(() -> ShadowLog.getLogsForTag("MainActivity").stream()
                .anyMatch(log -> log.msg.equals("Error registering FCM token")));
        assertFalse(prefs().getBoolean("hasDoneFcmRegistration", false));

        BackendStub server = BackendStub.start();
        try {
            // The second launch, now with a stub running, must register the same token.
            launch();
            ScreensSupport.await(() -> server.registeredTokens().contains(FirebaseMessaging.getInstance().getToken().getResult()));
        } finally {
            server.stop();
        }
    }

    @Test
    public void destroyedScreenStopsItsPollingTimer() throws Exception {
        // java.util.Timer names its threads Timer-N, so the difference between the sets taken
        // before and after setup isolates the thread the screen started; exactly one is expected.
        Set<Thread> timers = timerThreads();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        Set<Thread> started = timerThreads();
        started.removeAll(timers);
        assertEquals(1, started.size());
        // Destroying the screen must end that thread; join waits up to 5 seconds before the
        // liveness check.
        c.pause().stop().destroy();
        Thread timer = started.iterator().next();
        timer.join(5000);
        assertFalse(timer.isAlive());
    }

    private static Set<Thread> timerThreads() {
        return Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-"))
                .collect(Collectors.toSet());
    }

    @Test
    public void batteryAndExactAlarmPromptsOpenTheirSettingsOnlyWhenNeeded() {
        // With exact alarms reported as not allowed, the exact-alarm prompt appears after the
        // battery prompt.
        ShadowAlarmManager.setCanScheduleExactAlarms(false);
        MainActivity a = launch();
        // Each OK opens the app's own settings page, addressed by a package: URI.
        ok(dialog("Disable battery optimizations"));
        Intent info = next();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, info.getAction());
        assertEquals("package:" + app.getPackageName(), info.getDataString());
        ok(dialog("Allow setting alarms and reminders"));
        Intent alarms = next();
        assertEquals(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM, alarms.getAction());
        assertEquals("package:" + app.getPackageName(), alarms.getDataString());

        // Once battery optimisations are ignored and exact alarms are allowed, neither prompt is
        // shown.
        ShadowDialog.reset();
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        ShadowAlarmManager.setCanScheduleExactAlarms(true);
        launch();
        assertNull(dialog("Disable battery optimizations"));
        assertNull(dialog("Allow setting alarms and reminders"));
    }

    @Test
    public void autoStartPromptOnlyOnPhonesThatOfferIt() {
        launch();
        // The default manufacturer gets no auto-start prompt.
        assertNull(dialog("Enable Auto-start"));
        String maker = Build.MANUFACTURER;
        // Build.MANUFACTURER is a static final field, so it is swapped by reflection and restored
        // in finally so other tests are not affected.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        try {
            ShadowDialog.reset();
            launch();
            // The launch itself starts no activity; only pressing OK opens the details settings
            // and sets the shown flag.
            assertNull(next());
            ok(dialog("Enable Auto-start"));
            Intent details = next();
            assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
            assertEquals("package:" + app.getPackageName(), details.getDataString());
            assertTrue(prefs().getBoolean("has_shown_auto_start_dialog", false));

            // With the flag stored, the third launch skips the prompt.
            ShadowDialog.reset();
            launch();
            assertNull(dialog("Enable Auto-start"));
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        }
    }

    @Test
    public void notificationTapOpensItsLinkAndNewIntentClearsNotifications() {
        // A threatDescription extra on the launch intent makes the screen open the link inside it;
        // this youtu.be link is opened as written.
        ActivityController<MainActivity> c = build(new Intent(app, MainActivity.class)
                .putExtra("threatDescription", "RED alert https://youtu.be/first"));
        assertOpens("https://youtu.be/first");

        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // Posts one notification so that the new intent below has something to clear.
        nm.notify(7, new Notification.Builder(app, "test").setSmallIcon(R.drawable.ic_share).build());
        assertEquals(1, shadowOf(nm).size());
        c.newIntent(new Intent(app, MainActivity.class)
                .putExtra("threatDescription", "see youtube.com/watch?v=second"));
        idle();
        assertEquals(0, shadowOf(nm).size());
        assertOpens("https://youtube.com/watch?v=second");
    }

    @Test
    public void bottomNavigationStartsEachScreen() {
        MainActivity a = launch();
        BottomNavigationView nav = a.findViewById(R.id.bottom_navigation);
        int[] ids = {R.id.nav_tips, R.id.nav_faq, R.id.nav_tools, R.id.nav_settings};
        Class<?>[] screens = {PreppingTipsActivity.class, FAQActivity.class, ToolsActivity.class, SettingsActivity.class};
        for (int i = 0; i < ids.length; i++) {
            // Each selection starts the matching screen, and next() consumes the intents in order.
            nav.setSelectedItemId(ids[i]);
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // Only the transition after the last selection is checked; the new screen slides in from
        // the right.
        assertEquals(R.anim.slide_in_right, shadowOf(a).getPendingTransitionEnterAnimationResourceId());
        // Home is the current screen, so selecting it starts nothing.
        nav.setSelectedItemId(R.id.nav_home);
        assertNull(next());

        ActivityController<SettingsActivity> sc = Robolectric.buildActivity(SettingsActivity.class).setup();
        controllers.add(sc);
        ((BottomNavigationView) sc.get().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_home);
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // The mask isolates CLEAR_TOP from any other flags on the intent. Returning home slides in
        // from the left.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertEquals(R.anim.slide_in_left, shadowOf(sc.get()).getPendingTransitionEnterAnimationResourceId());
    }
}
