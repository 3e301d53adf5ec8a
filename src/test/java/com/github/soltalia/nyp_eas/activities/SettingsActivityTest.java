/*
 * Drives the settings screen under Robolectric through its preferences, checking stored values,
 * summaries, icons, toasts and started intents. Each test opens the screen lazily through pref(),
 * acts on one or more preferences, then reads the default shared preferences the screen writes to.
 * setUp clears Singleton's static mSettings first, so values are read from the preferences again
 * rather than carried over from an earlier test. Both registration tests wait on toasts with
 * ScreensSupport.await, because the server call completes on the main looper only after it has
 * been run.
 */
package com.github.soltalia.nyp_eas.activities;

import static com.github.soltalia.nyp_eas.activities.ScreensSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowToast.getTextOfLatestToast;

import android.app.AlertDialog;
import android.content.*;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.*;

import androidx.preference.*;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.activities.components.ListPreferenceWithDescription;
import com.github.soltalia.nyp_eas.utils.Singleton;
import com.google.firebase.messaging.FirebaseMessaging;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

import stubs.backend.BackendStub;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    /**
     * The same default store the preference screen persists into, so a choice made in the UI can
     * be read back here directly.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    /**
     * Null until the first pref() call builds the screen; contactAndPrivacyOpenTheirLinks passes
     * it to assertStarted, so a pref() call must come before that.
     */
    private SettingsActivity activity;

    @Before
    public void setUp() {
        // The static field outlives a single test, so without clearing it a level or flag cached
        // during one test could decide the next.
        ReflectionHelpers.setStaticField(Singleton.class, "mSettings", null);
    }

    /** Opens the screen once and returns its preference with this key. */
    private <T extends Preference> T pref(String key) {
        // setup() runs the activity through create, start and resume, so the settings fragment is
        // attached before it is looked up.
        if (activity == null) activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // The fragment lives in the R.id.settings container; the generic return is an unchecked
        // cast, so asking for the wrong preference type fails at the caller's assignment.
        return ((PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(R.id.settings))
                .findPreference(key);
    }

    private static int resOf(Drawable drawable) {
        // Lets an icon be compared by the resource it was loaded from rather than by Drawable
        // instance.
        return shadowOf(drawable).getCreatedFromResId();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void minAlertLevelDialogDescribesEachLevelAndStoresTheChoice() {
        // With nothing stored, the level reads ORANGE and shows the orange icon.
        ListPreferenceWithDescription level = pref("min_alert_level");
        assertEquals("ORANGE", level.getSummary());
        assertEquals(R.drawable.ic_threat_orange, resOf(level.getIcon()));

        level.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView rows = dialog.getListView();
        // Row 0 is built through the dialog's adapter, so its text, description and icon can be
        // checked without a layout pass.
        View green = rows.getAdapter().getView(0, null, rows);
        assertEquals("Green", text(green, android.R.id.text1));
        assertEquals("Sound an alarm for every alert level", text(green, android.R.id.text2));
        ImageView icon = green.findViewById(R.id.icon);
        assertEquals(View.VISIBLE, icon.getVisibility());
        assertEquals(R.drawable.ic_threat_green, resOf(icon.getDrawable()));

        // Index 3 is the fourth level, which the following asserts show to be RED.
        shadowOf(dialog).clickOnItem(3);

        // One click closes the dialog, stores the value and refreshes both the summary and the
        // icon.
        assertFalse(dialog.isShowing());
        assertEquals("RED", prefs.getString("min_alert_level", null));
        assertEquals("RED", level.getSummary());
        assertEquals(R.drawable.ic_threat_red, resOf(level.getIcon()));
    }

    @Test
    public void alertSoundDurationSummaryShowsTheChosenEntry() {
        DropDownPreference duration = pref("alert_sound_duration");
        assertEquals("30 seconds", duration.getSummary());
        // callChangeListener only asks the listener and returns its verdict; the summary still
        // moves from the 30-second entry to the one for 120, shown as 2 minutes.
        assertTrue(duration.callChangeListener("120"));
        assertEquals("2 minutes", duration.getSummary());
    }

    @Test
    public void tenVersionTapsTogglePagerMessagesAndTenMoreToggleThemBack() {
        Preference version = pref("version_display");
        Preference pager = pref("receive_pager");
        Preference sound = pref("play_pager_sound");
        assertEquals("2.0.7", version.getSummary());
        assertFalse(pager.isVisible());
        assertFalse(sound.isVisible());

        // Nine taps show no toast at all; only the tenth toggles the pager preferences on and
        // makes both pager rows visible.
        for (int i = 0; i < 9; i++) version.performClick();
        assertNull(getTextOfLatestToast());
        version.performClick();
        assertEquals("You will now receive internal pager messages.", getTextOfLatestToast());
        assertTrue(prefs.getBoolean("receive_pager", false));
        assertTrue(pager.isVisible());
        assertTrue(sound.isVisible());

        // Ten more taps toggle the setting back off, store false and hide both rows again.
        for (int i = 0; i < 10; i++) version.performClick();
        assertEquals("Pager Disabled.", getTextOfLatestToast());
        assertFalse(prefs.getBoolean("receive_pager", true));
        assertFalse(pager.isVisible());
        assertFalse(sound.isVisible());
    }

    @Test
    public void refreshingRegistrationPostsTheTokenToTheBackend() throws Exception {
        String done = "Notification registration refreshed successfully";
        Preference refresh = pref("force_fcm_registration");
        // Binds the local backend on its fixed port before the click, so the registration call has
        // something to reach.
        BackendStub server = backend();
        try {
            refresh.performClick();
            assertEquals("Refreshing notification registration...", getTextOfLatestToast());
            // The first toast appears at once; the success toast only after the looper has run the
            // completed server call.
            await(() -> done.equals(getTextOfLatestToast()));
            assertEquals(Collections.singletonList(FirebaseMessaging.getInstance().getToken().getResult()),
                    server.registeredTokens());
        } finally {
            // Stopping in finally frees the fixed port even when an assertion fails, so later
            // tests can bind it.
            server.stop();
        }
        // Read with a default of false, so this passes only if the flag was actually stored as
        // true.
        assertTrue(prefs.getBoolean("hasDoneFcmRegistration", false));
    }

    @Test
    public void failedRefreshLeavesTheRegistrationToDo() throws Exception {
        pref("force_fcm_registration").performClick(); // no backend: the server call fails
        // String.valueOf turns a missing toast into "null", so polling before any toast exists
        // does not throw.
        await(() -> String.valueOf(getTextOfLatestToast()).startsWith("Error registering"));
        // Read with a default of true, so this passes only if false is stored or the key is
        // absent.
        assertFalse(prefs.getBoolean("hasDoneFcmRegistration", true));
    }

    @Test
    public void contactAndPrivacyOpenTheirLinks() {
        // Each assertStarted pops the next started activity, so the two checks must follow the
        // clicks in this order.
        pref("contact_developer").performClick();
        assertStarted(activity, Intent.ACTION_SENDTO, "mailto:developer@app.example");
        pref("show_privacy_policy").performClick();
        assertStarted(activity, Intent.ACTION_VIEW, "https://pastebin.com/raw/UtzbjP0m");
    }
}
