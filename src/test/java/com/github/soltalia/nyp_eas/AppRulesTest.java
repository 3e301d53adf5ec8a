/*
 * Checks the input-to-output rules of the app's helpers and models under Robolectric, against the
 * real Application. Most tests walk a table of inputs and expected values with one assertion each,
 * passing the input as the failure message so a failing row names itself. Tests that change
 * process-wide state, such as the default Locale or the static Build fields, restore it in finally
 * blocks. The preference-based tests expect to start with nothing saved.
 */
package com.github.soltalia.nyp_eas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Looper;
import android.view.View;

import androidx.preference.PreferenceManager;

import com.github.soltalia.nyp_eas.constants.ThreatLevel;
import com.github.soltalia.nyp_eas.mappers.ThreatTypeDrawableMapper;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.models.TipItem;
import com.github.soltalia.nyp_eas.utils.AlertDialogUtils;
import com.github.soltalia.nyp_eas.utils.AndroidSystemSettingUtils;
import com.github.soltalia.nyp_eas.utils.DateUtils;
import com.github.soltalia.nyp_eas.utils.PagerUtils;
import com.github.soltalia.nyp_eas.utils.PermissionUtils;
import com.github.soltalia.nyp_eas.utils.StorageUtils;
import com.github.soltalia.nyp_eas.utils.YoutubeUtils;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AppRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Sets only messageId and description. chatId stays null, so two such alerts compare equal by
     * messageId alone.
     */
    private static Alert alert(int id, String description) {
        Alert a = new Alert();
        a.messageId = id;
        a.description = description;
        return a;
    }

    @Test
    public void threatLevelFromStringIgnoresCaseAndMapsUnknownToOtherInvalid() {
        // Case does not matter to fromString, and an unknown name such as purple falls to
        // OTHER_INVALID.
        Object[][] cases = {{"green", ThreatLevel.GREEN}, {"YELLOW", ThreatLevel.YELLOW},
                {"Orange", ThreatLevel.ORANGE}, {"red", ThreatLevel.RED}, {"bLaCk", ThreatLevel.BLACK},
                {"disabled", ThreatLevel.DISABLED}, {"OTHER_INVALID", ThreatLevel.OTHER_INVALID},
                {"purple", ThreatLevel.OTHER_INVALID}};
        for (Object[] c : cases) assertEquals((String) c[0], c[1], ThreatLevel.fromString((String) c[0]));
    }

    @Test
    public void threatTypeDrawables() {
        // Colour names match in any case. PAGER and system both map to the radiological icon,
        // while lowercase pager gets the launcher icon, so that branch is case-sensitive.
        Object[][] cases = {{"GREEN", R.drawable.ic_threat_green}, {"yellow", R.drawable.ic_threat_yellow},
                {"orange", R.drawable.ic_threat_orange}, {"Red", R.drawable.ic_threat_red},
                {"black", R.drawable.ic_threat_black}, {"DISABLED", R.drawable.ic_disabled},
                {"PAGER", R.drawable.ic_radiological_event}, {"system", R.drawable.ic_radiological_event},
                {"pager", R.drawable.ic_launcher}};
        for (Object[] c : cases)
            assertEquals((String) c[0], c[1], ThreatTypeDrawableMapper.ThreatTypeToDrawable((String) c[0]));
    }

    @Test
    public void extractYoutubeLink() {
        String[][] cases = {
                {"Watch https://www.youtube.com/watch?v=abc now", "https://www.youtube.com/watch?v=abc"},
                {"(see http://youtube.com/live)", "http://youtube.com/live"},
                {"Link:\nyoutu.be/xyz\nbye", "https://youtu.be/xyz"},
                {"He said \"https://YouTu.be/Q1\" ok", "https://YouTu.be/Q1"},
                {"youtu.be/a, youtube.com/b", "https://youtu.be/a"},
                {"no link here", null}, {null, null}};
        for (String[] c : cases) assertEquals(c[0], c[1], YoutubeUtils.ExtractYoutubeLink(c[0]));
    }

    @Test
    public void formattedDateTimeSaysTodayYesterdayOrFullDate() {
        Locale locale = Locale.getDefault();
        // A US locale fixes the AM/PM wording. The previous default is restored even when an
        // assertion fails.
        Locale.setDefault(Locale.US);
        try {
            Calendar c = Calendar.getInstance();
            c.set(Calendar.HOUR_OF_DAY, 10);
            c.set(Calendar.MINUTE, 30);
            assertEquals("Today 10:30 AM", DateUtils.GetFormattedDateTime(c.getTimeInMillis()));
            // Going back a day with add rolls month and year correctly, so this stays yesterday
            // even on the first of a month.
            c.add(Calendar.DAY_OF_YEAR, -1);
            c.set(Calendar.HOUR_OF_DAY, 23);
            c.set(Calendar.MINUTE, 5);
            assertEquals("Yesterday 11:05 PM", DateUtils.GetFormattedDateTime(c.getTimeInMillis()));
            c.set(2020, Calendar.MARCH, 5, 14, 7);
            assertEquals("Mar 5, 2020 2:07 PM", DateUtils.GetFormattedDateTime(c.getTimeInMillis()));
        } finally {
            Locale.setDefault(locale);
        }
    }

    @Test
    public void storageRoundTripsAlertsAndProcessedIds() {
        StorageUtils storage = new StorageUtils(app);
        assertTrue(storage.loadAlerts().isEmpty());
        storage.saveAlerts(Arrays.asList(alert(1, "first"), alert(2, "second")));
        // A fresh StorageUtils reads back what the first one wrote, so the data lives in
        // preferences, not in the object.
        List<Alert> alerts = new StorageUtils(app).loadAlerts();
        assertEquals(2, alerts.size());
        assertEquals(2, (int) alerts.get(1).messageId);
        assertEquals("second", alerts.get(1).description);
        // Loaded lists are read-only, and saving null is rejected with IllegalArgumentException.
        assertThrows(UnsupportedOperationException.class, () -> alerts.add(alert(3, "")));
        assertThrows(IllegalArgumentException.class, () -> storage.saveAlerts(null));

        // The null is dropped and the second 5 merges with the first, leaving two ids. Order is
        // not asserted because the ids are kept as a string set.
        storage.saveProcessedMessages(Arrays.asList(5, null, 7, 5));
        List<Integer> ids = storage.loadProcessedMessages();
        assertEquals(2, ids.size());
        assertTrue(ids.containsAll(Arrays.asList(5, 7)));
        assertThrows(UnsupportedOperationException.class, () -> ids.add(9));
        assertThrows(IllegalArgumentException.class, () -> storage.saveProcessedMessages(null));
        // Writes the stored set directly to exercise the parse path: "8" loads as 8 and the
        // non-number "x" is skipped. commit writes synchronously, so the next load sees it.
        app.getSharedPreferences("NYP-EAS_Preferences", 0).edit()
                .putStringSet("processed_message_list", new HashSet<>(Arrays.asList("8", "x"))).commit();
        assertEquals(Collections.singletonList(8), storage.loadProcessedMessages());
    }

    @Test
    public void alertsEqualByMessageIdAndTipsHaveUrlOnlyWhenNonEmpty() {
        // Passes although the descriptions differ, since description plays no part in equals.
        assertEquals(alert(1, "a"), alert(1, "b"));
        assertNotEquals(alert(1, "a"), alert(2, "a"));
        Gson gson = new Gson();
        // Gson fills the private url field without a constructor. An empty url and a missing one
        // both count as no url.
        assertTrue(gson.fromJson("{\"url\":\"https://x\"}", TipItem.class).hasUrl());
        assertFalse(gson.fromJson("{\"url\":\"\"}", TipItem.class).hasUrl());
        assertFalse(gson.fromJson("{}", TipItem.class).hasUrl());
    }

    @Test
    public void pagerRules() {
        assertTrue(PagerUtils.isPagerMessage("NYP Pager Alerts"));
        assertFalse(PagerUtils.isPagerMessage("NYP Alerts"));
        // With no saved preferences, pager messages are off and the pager ringtone is on.
        assertFalse(PagerUtils.isSubscribedToPagerMessages(app));
        assertTrue(PagerUtils.isPagerRingtoneEnabled(app));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean("receive_pager", true).putBoolean("play_pager_sound", false).commit();
        assertTrue(PagerUtils.isSubscribedToPagerMessages(app));
        assertFalse(PagerUtils.isPagerRingtoneEnabled(app));
    }

    @Test
    public void dialogHasNegativeButtonOnlyWithItsLabel() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> clicks = new ArrayList<>();
        DialogInterface.OnClickListener listener = (d, which) -> clicks.add(which);

        AlertDialogUtils.showDialog("T", "M", "OK", "Cancel", false, activity, listener);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        // Button clicks reach the listener through a message on the main looper, so the looper
        // must be idled before the listener has run.
        shadowOf(Looper.getMainLooper()).idle();

        // An empty negative label leaves that button GONE, and this second dialog then takes the
        // positive click.
        AlertDialogUtils.showDialog("T", "M", "OK", "", true, activity, listener);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // One click is recorded per dialog, in order, each carrying its button constant as which.
        assertEquals(Arrays.asList(DialogInterface.BUTTON_NEGATIVE, DialogInterface.BUTTON_POSITIVE), clicks);
    }

    /**
     * Build.MANUFACTURER and SDK_INT are static and shared by every test in the process. They are
     * overwritten by reflection only for this call and restored in finally.
     */
    private String batteryInstructions(String maker, int sdk) {
        String oldMaker = Build.MANUFACTURER;
        int oldSdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", maker);
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            return AndroidSystemSettingUtils.getBatteryOptimizationWhitelistInstructions(app);
        } finally {
            ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", oldMaker);
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", oldSdk);
        }
    }

    @Test
    public void batteryInstructionsByMakerAndSdk() {
        String unrestricted = "set \"Battery\" to \"Unrestricted\"";
        String samsungPath = "\"Apps not optimized\" -> \"All\" -> \"NYP-EAS\"";
        // Below SDK 31 the maker string picks the text and is matched in any case. At 31 the same
        // maker gets the Unrestricted instruction, as another maker does at 30.
        assertTrue(batteryInstructions("Google", 30).contains(unrestricted));
        assertTrue(batteryInstructions("samsung", 31).contains(unrestricted));
        assertTrue(batteryInstructions("SAMSUNG", 30).contains(samsungPath));
    }

    @Test
    public void notificationPermissionCheckedFromApi33Only() {
        // These two checks expect the runner's SDK to be 33 or higher, where the grant state
        // decides the result.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertTrue(PermissionUtils.isNotificationPermissionGranted(app));
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        assertFalse(PermissionUtils.isNotificationPermissionGranted(app));
        int oldSdk = Build.VERSION.SDK_INT;
        // At SDK 32 the result is true even though the permission is still denied from above.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            assertTrue(PermissionUtils.isNotificationPermissionGranted(app));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", oldSdk);
        }
    }
}
