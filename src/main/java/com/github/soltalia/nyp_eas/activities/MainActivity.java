/*
 * Main screen of the alert app. It lists the recent alerts held by the push receiver service,
 * refreshes them every five seconds while the screen is in front, and opens an alert's video link
 * or the live stream when an alert row or its notification is tapped. Alerts travel from
 * getRecentAlerts, which runs on a background task, into newAlerts; onPostExecute then calls
 * invalidateAlertList, which copies them into displayedAlerts, the list behind the adapter.
 * isReloading lets only one refresh run at a time and holds back the list swap until that refresh
 * ends. onResume also runs the introductory dialogs; when notification permission is already
 * present, it goes on to register the FCM token with the server and start the app services.
 */
package com.github.soltalia.nyp_eas.activities;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.MenuItemCompat;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.adapters.AlertViewAdapter;
import com.github.soltalia.nyp_eas.async.utils.AsyncTaskAdapter;
import com.github.soltalia.nyp_eas.models.Alert;
import com.github.soltalia.nyp_eas.services.alerts.AlertSoundService;
import com.github.soltalia.nyp_eas.services.receivers.TelegramPushReceiverService;
import com.github.soltalia.nyp_eas.utils.AlertDialogUtils;
import com.github.soltalia.nyp_eas.utils.AndroidSystemSettingUtils;
import com.github.soltalia.nyp_eas.utils.NavigationUtils;
import com.github.soltalia.nyp_eas.utils.PermissionUtils;
import com.github.soltalia.nyp_eas.utils.ServiceUtils;
import com.github.soltalia.nyp_eas.utils.Singleton;
import com.github.soltalia.nyp_eas.utils.YoutubeUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class MainActivity extends AppCompatActivity {

    /**
     * Passed to requestPermissions for the notification permission; onRequestPermissionsResult
     * compares the returned code with it to tell this request apart from any other.
     */
    private static final int NOTIFICATION_PERMISSION_REQUEST_CODE = 100;
    private BottomNavigationView bottomNavigationView;

    /**
     * Staging list that getRecentAlerts fills on the background thread; the screen shows it only
     * after invalidateAlertList copies it into displayedAlerts.
     */
    List<Alert> newAlerts;
    /**
     * The list given to alertViewAdapter, so row positions index straight into it. It stays the
     * same instance and is only cleared and refilled, because replacing it would leave the adapter
     * holding the old list.
     */
    List<Alert> displayedAlerts;
    AlertViewAdapter alertViewAdapter;
    ListView alertsListView;
    Button livestreamButton;
    /**
     * In-memory guards for the introductory dialogs, so each one is considered at most once per
     * activity instance even though onResume runs many times.
     */
    boolean hasShownBatteryOptimizationDialog = false;
    boolean hasShownScheduleExactAlarmsPermissionDialog = false;
    boolean hasShownNotificationPermissionDialog = false;
    /**
     * Overwritten from the stored "has_shown_alert_level_dialog" preference on every call of
     * showAlertLevelDialog, so only the stored value decides whether the dialog appears.
     */
    boolean hasShownAlertLevelDialog = false;
    boolean hasShownAutoStartDialog = false;
    /**
     * Alias of this activity, used where a Context or activity is needed inside anonymous classes.
     */
    AppCompatActivity context = this;
    /**
     * Source of the alert list; getRecentAlerts asks it to load from storage and then reads its
     * current alerts.
     */
    TelegramPushReceiverService telegramService = new TelegramPushReceiverService();
    /**
     * True from the construction of an AsyncAlertsReceiver until its onPostExecute. While it is
     * true, reloadRecentAlerts starts no second refresh and invalidateAlertList makes no change.
     */
    boolean isReloading;
    /**
     * Set in onResume and cleared in onPause. Timer ticks reload only while it is true, so polling
     * does nothing while another screen covers this one.
     */
    boolean mIsResumed;
    /**
     * Made visible by invalidateAlertList when displayedAlerts is empty, and hidden otherwise.
     */
    LinearLayout noAlertView;
    /**
     * Five-second polling timer created in pollRecentAlerts and cancelled in onDestroy.
     */
    Timer timer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Enable light mode for app
        AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
        
        super.onCreate(savedInstanceState);

        // Order matters: initializeUserInterface sets the content view and creates the views,
        // lists and adapter that the next two calls use, so calling them first would find null
        // fields.
        initializeUserInterface();
        initializeBottomNavigation();
        initializeListeners();

        // Starts polling right away. A tick reloads only once mIsResumed is true, so the screen's
        // first load is started by onResume.
        pollRecentAlerts();

        // While this screen is in front, the hardware volume keys change the alarm stream rather
        // than the default stream.
        context.setVolumeControlStream(AudioManager.STREAM_ALARM);

        // A normal launch carries no "threatDescription" extra, so handleNotificationClick returns
        // without doing anything.
        handleNotificationClick(getIntent()); //Handle notification if app is started from a notification

        // Setup donate button
        setupDonateButton();
    }

    /**
     * Runs until the stored "hasDoneFcmRegistration" flag is true. The token is fetched
     * asynchronously, and its listener hands the server call to a new thread. If fetching fails,
     * the flag stays false, so the next call tries again.
     */
    private void checkAndRegisterFcmToken() {
        SharedPreferences prefs = Singleton.getSharedPreferences(this);
        boolean hasDoneFcmRegistration = prefs.getBoolean("hasDoneFcmRegistration", false);

        if (!hasDoneFcmRegistration) {
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.w("SettingsActivity", "Fetching FCM registration token failed", task.getException());
                            Toast.makeText(MainActivity.this, "Failed to get notification token", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Get new FCM registration token
                        String token = task.getResult();
                        Log.d("SettingsActivity", "FCM Token: " + token);

                        // Call the REST API; the flag is marked done only once the server accepts
                        // the token, so a failed registration is tried again on a later launch.
                        new Thread(() -> {
                            // Task listeners added without an executor run on the main thread,
                            // where Android forbids network I/O, so the blocking POST runs on its
                            // own thread.
                            registerFcmTokenWithServer(token);
                        }).start();
                    });
        }
    }

    /**
     * Posts a JSON body of the form {"DeviceToken": token} and blocks until the server answers.
     * Only a 2xx status stores the done flag. Any other status, or any exception from the
     * connection, the JSON or the stream, is only logged and leaves the flag false.
     */
    private void registerFcmTokenWithServer(String token) {
        HttpURLConnection conn = null;
        try {
            URL url = new URL("https://alerts-api.example:30777/RegisterFirebaseDevice/RegisterDevice");
            conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            // Without setDoOutput, getOutputStream would refuse to give a stream for the request
            // body.
            conn.setDoOutput(true);

            // Create JSON payload
            JSONObject jsonParam = new JSONObject();
            jsonParam.put("DeviceToken", token);

            // Send request
            try (OutputStream os = conn.getOutputStream()) {
                // The body is encoded as UTF-8 to go with the JSON content type declared above.
                byte[] input = jsonParam.toString().getBytes("utf-8");
                os.write(input, 0, input.length);
            }

            // Reading the status sends the request and waits for the reply. For example, 201
            // counts as success, while 304 or 400 take the failure branch.
            int code = conn.getResponseCode();
            if (code >= 200 && code < 300) {
                // Success
                SharedPreferences prefs = Singleton.getSharedPreferences(this);
                prefs.edit().putBoolean("hasDoneFcmRegistration", true).apply();
                Log.d("MainActivity", "FCM token registered successfully");
            } else {
                Log.e("MainActivity", "FCM registration failed with code: " + code);
            }
        } catch (Exception e) {
            Log.e("MainActivity", "Error registering FCM token", e);
        } finally {
            // The null check covers failures in the URL or openConnection that happen before conn
            // is assigned; otherwise the connection is released on every path.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The polling timer holds this activity; a recreated screen starts a timer of its own.
        timer.cancel();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops timer-driven reloads until the next onResume.
        mIsResumed = false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Two cases start the push service. The first is this request code with its first result
        // granted. The second is any other request code with at least two results, both granted.
        // An empty grantResults, as after an interrupted request, starts nothing.
        if (requestCode == NOTIFICATION_PERMISSION_REQUEST_CODE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ServiceUtils.StartPushNotificationService(MainActivity.this);
            }
        }
        else if (grantResults.length > 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED && grantResults[1] == PackageManager.PERMISSION_GRANTED) {
            ServiceUtils.StartPushNotificationService(MainActivity.this);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Notifications are cleared and the alarm sound is stopped before the link opens, so
        // tapping a notification also silences it.
        ClearAllNotifications();
        // This is called when a new intent is received while the activity is already running
        handleNotificationClick(intent);
    }

    /**
     * Cancels every notification this app has posted and stops the alert sound. Because it runs on
     * each resume and each new intent, opening the screen counts as acknowledging pending alerts.
     */
    private void ClearAllNotifications() {
        NotificationManager notificationManager =  (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
        AlertSoundService.stopSound(context);
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsResumed = true;

        // Starts a background refresh, whose onPostExecute updates the list. The calls that follow
        // can each put up their own dialog during the same resume.
        reloadRecentAlerts();
        ClearAllNotifications();
        requestNotificationPermission();

        // Introductory Notifications
        showBatteryExemptionDialog();
        showScheduleExactAlarmsPermissionDialog();
        showAlertLevelDialog();
        showAutoStartDialog();

        selectHomeNavigationItem();

        // Shows alerts fetched earlier. invalidateAlertList makes no change while a reload is
        // still running; in that case the list is updated by that reload's onPostExecute.
        if (newAlerts.size() > 0){
            invalidateAlertList();
        }
    }

    /**
     * Shows the auto-start permission dialog on devices that offer an auto-start setting
     * for background services.
     */
    private void showAutoStartDialog() {
        // The field is reread from the stored preference each time, so setting it to true below
        // does not by itself stop the dialog on later resumes.
        hasShownAutoStartDialog = Singleton.getSharedPreferences(this)
                .getBoolean("has_shown_auto_start_dialog", false);

        if (hasShownAutoStartDialog) return;
        hasShownAutoStartDialog = true;

        // Only show on devices/manufacturers that need auto-start permissions
        if (!AndroidSystemSettingUtils.isAutoStartAvailable(this)) return;

        AndroidSystemSettingUtils.showAutoStartDialog(this);
    }


    /**
     * Shows a list dialog of minimum alert sound levels. Each row shows a label, a description and
     * an icon taken by the same position. Tapping a row stores its value as "min_alert_level" and
     * marks the dialog as shown. Closing the dialog without a choice stores nothing, so it appears
     * again on the next resume.
     */
    private void showAlertLevelDialog() {
        hasShownAlertLevelDialog = Singleton.getSharedPreferences(this)
                .getBoolean("has_shown_alert_level_dialog", false);
        if (hasShownAlertLevelDialog) return;

        // Only an in-memory flag; the stored flag is written only when the user picks a row.
        hasShownAlertLevelDialog = true;

        // Entries (human-readable labels)
        final String[] entries = getResources().getStringArray(R.array.minimumAlertLevelEntries);

        // Entry values (what we save)
        final CharSequence[] entryValues =
                getResources().getStringArray(R.array.minimumAlertLevelEntryValues);

        // Descriptions
        final CharSequence[] subtitles =
                getResources().getStringArray(R.array.minimumAlertLevelDescriptions);

        // Icons for each row (ordered to match entryValues)
        final int[] iconResIds = new int[]{
                R.drawable.ic_threat_green,
                R.drawable.ic_threat_yellow,
                R.drawable.ic_threat_orange,
                R.drawable.ic_threat_red,
                R.drawable.ic_threat_black,
                R.drawable.ic_disabled
        };

        // Adapter for the list, returned as a proper View
        ArrayAdapter<CharSequence> adapter =
                new ArrayAdapter<CharSequence>(
                        this,
                        R.layout.list_preference_with_preference_description,
                        android.R.id.text1,
                        entries) {

                    // Lets the default binding fill text1, then fills text2 and the icon by
                    // position. A position past the descriptions gets empty text, and one past the
                    // icons hides the icon; for example, a seventh entry would show no icon with
                    // the six icons above.
                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View row = super.getView(position, convertView, parent);

                        // Set the subtitle/description in android.R.id.text2
                        TextView sub = row.findViewById(android.R.id.text2);
                        if (sub != null) {
                            sub.setText(position < subtitles.length ? subtitles[position] : "");
                        }

                        // Set the icon in R.id.icon
                        ImageView icon = row.findViewById(R.id.icon);
                        if (icon != null && iconResIds != null && position < iconResIds.length) {
                            icon.setImageResource(iconResIds[position]);
                            icon.setVisibility(View.VISIBLE);
                        } else if (icon != null) {
                            icon.setVisibility(View.GONE);
                        }

                        return row;
                    }
                };

        // --- Custom title view ---
        View titleView = getLayoutInflater().inflate(R.layout.dialog_title_with_subtitle, null);
        TextView title = titleView.findViewById(R.id.dialog_title);
        TextView subtitle = titleView.findViewById(R.id.dialog_subtitle);
        title.setText("Set a Minimum Alert Sound Level");
        subtitle.setText("This decides what you want your phone to always sound an alarm for. Pick a minimum severity that you want to hear alarms for. This means that, if you pick Orange, you will hear an alarm for Orange, Red, and Black alerts");

        // --- Dialog ---
        new AlertDialog.Builder(this)
                .setCustomTitle(titleView)
                .setAdapter(adapter, (dialog, which) -> {
                    // Ignores any index outside entryValues, for example when the labels array has
                    // more items than the values array.
                    if (which < 0 || which >= entryValues.length) return;

                    // Row i shows entries[i] but stores entryValues[i], so the two resource arrays
                    // must list the levels in the same order.
                    String selectedValue = entryValues[which].toString(); // value to persist

                    // Save selected minimum alert level
                    Singleton.getSharedPreferences(MainActivity.this).edit()
                            .putString("min_alert_level", selectedValue)
                            .apply();

                    // Mark dialog as shown so it won't show again
                    Singleton.getSharedPreferences(MainActivity.this).edit()
                            .putBoolean("has_shown_alert_level_dialog", true)
                            .apply();

                    dialog.dismiss();
                })
                .create()
                .show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        initializeShareButton(menu);
        initializeSettingsButton(menu);

        return true;
    }

    /**
     * Builds the toolbar item in code rather than from a menu resource. SHOW_AS_ACTION_ALWAYS
     * keeps the icon on the toolbar, and the item's own click listener handles the tap.
     */
    void initializeShareButton(Menu toolbar) {
        final int groupId = 0;
        final int itemId = 0;
        final int orderId = 0;
        MenuItem shareButton = toolbar.add(groupId, itemId, orderId, "share");
        shareButton.setIcon(R.drawable.ic_share);
        MenuItemCompat.setShowAsAction(shareButton, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        shareButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                shareApp();
                // Returning true marks the click as handled.
                return true;
            }
        });
    }

    static private final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.nyp_eas";

    /**
     * Sends the store link as plain text through the system chooser, so the user picks the target
     * app each time.
     */
    void shareApp() {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, PLAY_STORE_URL);
        sendIntent.setType("text/plain");

        Intent shareIntent = Intent.createChooser(sendIntent, "Share the NYPrepper Emergency Alert app via");
        startActivity(shareIntent);
    }

    void initializeSettingsButton(Menu toolbar) {
        final int groupId = 0;
        final int itemId = 0;
        final int orderId = 0;
        MenuItem settingsButton = toolbar.add(groupId, itemId, orderId, "settings");
        settingsButton.setIcon(R.drawable.ic_settings);
        MenuItemCompat.setShowAsAction(settingsButton, MenuItemCompat.SHOW_AS_ACTION_ALWAYS);

        settingsButton.setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                goToSettings();
                return true;
            }
        });
    }

    /**
     * Opens settings with an explicit intent and no transition animation, unlike the
     * bottom-navigation path, which goes through NavigationUtils.
     */
    void goToSettings() {
        Intent intent = new Intent();
        intent.setClass(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Exact alarms need a user grant only from Android 12 (API 31) on, so earlier versions return
     * at once. The dialog appears at most once per activity instance, and only while the app
     * cannot schedule exact alarms. Its positive button opens the system screen for this package,
     * named through a package URI.
     */
    void showScheduleExactAlarmsPermissionDialog(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S){
            return; // Not on API 31+, no need to ask for permissions
        }

        if (hasShownScheduleExactAlarmsPermissionDialog) return;
        hasShownScheduleExactAlarmsPermissionDialog = true;

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        if (!alarmManager.canScheduleExactAlarms()){
            AlertDialogUtils.showDialog(
                    "Allow setting alarms and reminders",
                    "To receive notifications in the background, please allow setting alarms and reminders in the next screen.",
                    "OK",
                    "Later",
                    true,
                    this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Open settings to allow exact alarms
                                Intent intent = new Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM);
                                intent.setData(Uri.fromParts("package", getPackageName(), null));
                                startActivity(intent);
                            }
                        }
                    }
            );
        }
    }

    /**
     * isIgnoringBatteryOptimizations exists from API 23 (M) on, hence the early return. The dialog
     * appears at most once per activity instance, and only while the app is still under battery
     * optimization. The instruction text comes from AndroidSystemSettingUtils.
     */
    void showBatteryExemptionDialog(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            return;
        }

        if (hasShownBatteryOptimizationDialog) return;
        hasShownBatteryOptimizationDialog = true;

        PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
        if (!powerManager.isIgnoringBatteryOptimizations(getPackageName())){
            AlertDialogUtils.showDialog(
                "Disable battery optimizations",
                    AndroidSystemSettingUtils.getBatteryOptimizationWhitelistInstructions(this),
                    "OK",
                    "Later",
                    true,
                    this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                // Open app info page so user can disable optimizations
                                AndroidSystemSettingUtils.openAppInfoPage(MainActivity.this);
                            }
                        }
                    }
            );
        }
    }

    /**
     * When permission is granted and notifications are enabled, it registers the FCM token and
     * starts the app services with no dialog. Otherwise a single-button dialog is shown, and
     * pressing OK also starts FCM registration. On Android 13 and later the push service then
     * starts from onRequestPermissionsResult, once the user grants the permission.
     */
    void requestNotificationPermission(){
        if (hasShownNotificationPermissionDialog) {
            return;
        }
        hasShownNotificationPermissionDialog = true;

        boolean hasNotificationPermission = PermissionUtils.isNotificationPermissionGranted(this);
        boolean areNotificationsEnabled = NotificationManagerCompat.from(this).areNotificationsEnabled();
        if (hasNotificationPermission && areNotificationsEnabled) {
            // Already have permission and notifications are enabled, no need to show dialog
            checkAndRegisterFcmToken();
            ServiceUtils.StartAppServices(this);
            return;
        }

        // Android 13 (API 33) made POST_NOTIFICATIONS a runtime permission. Older versions have no
        // such request, so the user is sent to the app info page instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            AlertDialogUtils.showDialog(
                    "Allow Notifications",
                    "This app requires notification permissions.",
                    "OK",
                    null,
                    false,
                    MainActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Use a unique request code for notification permission
                            MainActivity.this.requestPermissions(
                                new String[] { Manifest.permission.POST_NOTIFICATIONS },
                                NOTIFICATION_PERMISSION_REQUEST_CODE
                            );
                            checkAndRegisterFcmToken();
                        }
                    }
            );
        } else {
            AlertDialogUtils.showDialog(
                    "Allow Notifications",
                    "This app requires notification permissions.",
                    "OK",
                    null,
                    false,
                    MainActivity.this,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Open app info page so user can enable notifications
                            AndroidSystemSettingUtils.openAppInfoPage(MainActivity.this);
                            checkAndRegisterFcmToken();
                        }
                    }
            );
        }

    }

    private void handleNotificationClick(Intent intent) {
        // Opens the link of the alert whose notification started or resumed this activity
        String description = intent.getStringExtra("threatDescription");
        handleYoutubeRedirect(description);
    }

    private void handleYoutubeRedirect(String description){
        if (description == null || description.isEmpty()){
            return;
        }

        Log.d("MainActivity", "Handling youtube redirect for alert description: " + description);

        // If there's a youtube link, redirect to that link, otherwise redirect to the live stream
        if (description.toLowerCase().contains("youtube.com") || description.toLowerCase().contains("youtu.be")) {
            String youtubeLink = YoutubeUtils.ExtractYoutubeLink(description);
            Log.d("MainActivity", "Redirecting to youtube video: " + youtubeLink);
            YoutubeUtils.RedirectToVideo(context, youtubeLink);
        } else {
            YoutubeUtils.RedirectToStream(context);
        }
    }

    /**
     * Starts at once and repeats every 5000 ms. A timer thread may not touch views or start the
     * task, so each tick posts to the UI thread; reading mIsResumed there also keeps it in order
     * with the lifecycle calls that change it.
     */
    private void pollRecentAlerts(){
        timer = new Timer();
        timer.schedule( new TimerTask(){
            @Override
            public void run(){
                runOnUiThread(new Runnable(){
                    @Override
                    public void run(){
                        if (mIsResumed)
                            reloadRecentAlerts();
                    }
                });
            }
        }, 0, 5000);
    }

    /**
     * Inner class, so it can read and write the activity's fields. isReloading is set in the
     * constructor, on the creating thread, so a reloadRecentAlerts call that follows at once
     * already sees it as true.
     */
    public class AsyncAlertsReceiver extends AsyncTaskAdapter<Integer, String, Integer> {

        public AsyncAlertsReceiver(){
            isReloading = true;
        }

        @Override
        protected Integer doInBackground(Integer... params){
            return getRecentAlerts();
        }

        @Override
        protected void onPostExecute(Integer result){
            // Cleared before the early return, so a later refresh can still start.
            isReloading = false;
            // Skip UI updates once the activity is going away
            if (isFinishing() || isDestroyed()) return;
            // A result of 0 means the refresh worked; any other value shows the failure toast.
            if (result == 0){
                invalidateAlertList();
            } else {
                Toast.makeText(MainActivity.this, "Failed to refresh alerts", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Keeps at most one refresh running at a time; a call made during a refresh is dropped, not
     * queued.
     */
    private void reloadRecentAlerts(){
        if (isReloading){
            return;
        }

        new AsyncAlertsReceiver().execute();
    }

    private void initializeListeners(){
        alertsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position indexes displayedAlerts, which is the list the adapter shows, so it
                // matches the tapped row.
                Alert alert = displayedAlerts.get(position);
                if (alert == null){
                    return;
                }
                String description = alert.description;
                handleYoutubeRedirect(description);
            }
        });

        livestreamButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                YoutubeUtils.RedirectToStream(context);
            }
        });
    }

    /**
     * setContentView must come before the findViewById calls. The adapter is given displayedAlerts
     * itself, which is what later in-place refills rely on.
     */
    private void initializeUserInterface(){
        setTitle("Recent NYPrepper Alerts");
        setContentView(R.layout.activity_main);
        livestreamButton = findViewById(R.id.go_to_livestream);

        alertsListView = findViewById(R.id.alerts);
        noAlertView = findViewById(R.id.noAlerts);

        newAlerts = new ArrayList<Alert>();
        displayedAlerts = new ArrayList<Alert>();
        alertViewAdapter = new AlertViewAdapter(this, displayedAlerts);
        alertsListView.setAdapter(alertViewAdapter);

        Log.d("MainActivity", "Adapter set on ListView. Adapter: " + alertsListView.getAdapter());
    }

    /**
     * Home returns true without navigating. The other items pass this screen's position and the
     * target's position to NavigationUtils. An unknown id returns false, so that item is not
     * marked as selected.
     */
    private void initializeBottomNavigation(){
        bottomNavigationView = findViewById(R.id.bottom_navigation);
        bottomNavigationView.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                int currentPosition = NavigationUtils.getPositionForActivity(MainActivity.class);

                if (id == R.id.nav_home) {
                    // Already on Home screen
                    return true;
                } else if (id == R.id.nav_tips) {
                    NavigationUtils.navigateWithAnimation(MainActivity.this, PreppingTipsActivity.class,
                            currentPosition, NavigationUtils.POSITION_TIPS);
                    return true;
                } else if (id == R.id.nav_faq) {
                    NavigationUtils.navigateWithAnimation(MainActivity.this, FAQActivity.class,
                            currentPosition, NavigationUtils.POSITION_FAQ);
                    return true;
                } else if (id == R.id.nav_tools) {
                    NavigationUtils.navigateWithAnimation(MainActivity.this, ToolsActivity.class,
                            currentPosition, NavigationUtils.POSITION_TOOLS);
                    return true;
                } else if (id == R.id.nav_settings) {
                    NavigationUtils.navigateWithAnimation(MainActivity.this, SettingsActivity.class,
                            currentPosition, NavigationUtils.POSITION_SETTINGS);
                    return true;
                }
                return false;
            }
        });
        // Select Home as current
        selectHomeNavigationItem();
    }

    /**
     * setSelectedItemId also calls the listener above, whose Home branch only returns true, so
     * selecting Home again never navigates. It runs on create and on every resume, so Home is
     * highlighted when the user comes back to this screen.
     */
    private void selectHomeNavigationItem() {
        if (bottomNavigationView != null) {
            bottomNavigationView.setSelectedItemId(R.id.nav_home);
        }
    }

    /**
     * invalidateViews rebinds every visible row, and requestLayout makes the list measure again
     * for a changed number of rows.
     */
    private void forceListViewRedraw(){
        alertsListView.invalidateViews();
        alertsListView.requestLayout();
    }

    /**
     * Copies newAlerts into displayedAlerts in place and notifies the adapter, then shows the
     * empty view when there are no alerts. It does nothing while a reload is running, so a
     * half-refilled newAlerts never reaches the screen.
     */
    void invalidateAlertList(){
        if (isReloading)
            return;

        displayedAlerts.clear();
        displayedAlerts.addAll(newAlerts);
        alertViewAdapter.notifyDataSetChanged();
        forceListViewRedraw();

        if (displayedAlerts.size() == 0){
            noAlertView.setVisibility(View.VISIBLE);
        } else {
            noAlertView.setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the task's background thread. It reloads the service's list from storage when
     * needed, replaces the contents of newAlerts with the current alerts, and returns 0 on every
     * path.
     */
    private int getRecentAlerts() {
        // Check if we need to repopulate the alert display list from storage
        telegramService.populateAlertsDisplayListFromStorage(this);

        // Get the current alerts in the display list
        List<Alert> recentAlerts = telegramService.getRecentAlerts();

        // Replace the pending list with the current alerts
        newAlerts.clear();
        newAlerts.addAll(recentAlerts);
        return 0;
    }

    /**
     * Opens the donation page with ACTION_VIEW. When no installed app can handle the link, the
     * ActivityNotFoundException is caught and a toast is shown instead.
     */
    private void setupDonateButton() {
        Button donateButton = findViewById(R.id.donate_button);
        donateButton.setOnClickListener(v -> {
            String url = "https://www.paypal.com/paypalme/ExampleDonate";
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // Handle case where no browser is installed
                Toast.makeText(this, "No web browser found", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
