package com.github.soltalia.nyp_eas.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.DropDownPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.activities.components.ListPreferenceWithDescription;
import com.github.soltalia.nyp_eas.mappers.ThreatTypeDrawableMapper;
import com.github.soltalia.nyp_eas.utils.NavigationUtils;
import com.github.soltalia.nyp_eas.utils.Singleton;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.messaging.FirebaseMessaging;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Activity for managing and displaying application settings.
 * This activity hosts a {@link SettingsFragment} which handles the actual preference UI
 * and logic. It allows users to customize their app experience, such as alert preferences,
 * notification settings, and access developer-related options.
 */
public class SettingsActivity extends AppCompatActivity {

    /** URL for the application's privacy policy. */
    private static final String URL_PRIVACY_POLICY = "https://pastebin.com/raw/UtzbjP0m";

    /**
     * Called when the activity is first created.
     * Sets up the layout, replaces the content frame with the {@link SettingsFragment},
     * and configures the action bar.
     *
     * @param savedInstanceState If the activity is re-initializing after previously being shut down then this Bundle
     *     contains the data it most recently supplied in {@link #onSaveInstanceState}. Otherwise it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);

        // On recreation the fragment manager restores the existing fragment. Adding another one
        // here would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.settings, new SettingsFragment())
                .commit();
        }
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Settings");

        // Initialize bottom navigation
        initializeBottomNavigation();
    }

    /**
     * Initializes the bottom navigation bar.
     * Sets up the navigation listener and highlights the current section.
     */
    private void initializeBottomNavigation() {
        // setSelectedItemId below also invokes this listener. The nav_settings branch returns
        // without navigating, so highlighting the tab causes no move.
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                int currentPosition = NavigationUtils.getPositionForActivity(SettingsActivity.class);

                if (id == R.id.nav_home) {
                    // Navigate to main activity
                    NavigationUtils.navigateWithAnimation(SettingsActivity.this, MainActivity.class, currentPosition, NavigationUtils.POSITION_HOME);
                    return true;
                } else if (id == R.id.nav_tips) {
                    // Navigate to tips activity
                    NavigationUtils.navigateWithAnimation(SettingsActivity.this, PreppingTipsActivity.class, currentPosition, NavigationUtils.POSITION_TIPS);
                    return true;
                } else if (id == R.id.nav_faq) {
                    // Navigate to FAQ activity
                    NavigationUtils.navigateWithAnimation(SettingsActivity.this, FAQActivity.class, currentPosition, NavigationUtils.POSITION_FAQ);
                    return true;
                } else if (id == R.id.nav_tools) {
                    // Navigate to Tools activity
                    NavigationUtils.navigateWithAnimation(SettingsActivity.this, ToolsActivity.class, currentPosition, NavigationUtils.POSITION_TOOLS);
                    return true;
                } else if (id == R.id.nav_settings) {
                    // Already here
                    return true;
                }
                return false;
            }
        });

        // Set the selected item - highlight the settings icon
        bottomNavigation.setSelectedItemId(R.id.nav_settings);
    }

    /**
     * Handles selections of items in the options menu.
     * Specifically, it handles clicks on the action bar's "home" (up) button to finish the activity.
     *
     * @param item The selected menu item.
     * @return {@code true} if the menu item selection was handled, {@code false} otherwise.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The Up arrow finishes this activity, returning to whatever is beneath it on the back
        // stack.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Fragment that displays the settings preferences.
     * Handles user interactions with the preference items and updates the UI accordingly.
     */
    public static class SettingsFragment extends PreferenceFragmentCompat {

        // Easter egg implementation - counts version taps for toggling pager messages
        private int pagerClickCount = 0;
        private static final int pagerClickCountThreshold = 10; // Number of taps to activate the easter egg

        /**
         * Called during {@link #onCreate(Bundle)} to supply the preferences for this fragment.
         * Sets the preference layout and initializes custom preference behaviors.
         *
         * @param savedInstanceState If the fragment is being re-created from a previous state, this is the state.
         * @param rootKey            If non-null, loads preferences into the screen specified by this key.
         */
        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
            // Each setup step looks up its preference by key and does nothing if that key is
            // absent from the XML.
            setPreferencesFromResource(R.xml.root_preferences, rootKey);

            setupThreatLevelPreferenceView();
            setupContactViews();
            setupVersionView();
            setupPagerView();
            setupAlertDurationPreference();
            setupFcmRegistrationButton();
            setupPrivacyPolicyButton();
        }

        private void setupContactViews() {
            Preference contactDeveloper = findPreference("contact_developer");
            if (contactDeveloper != null) {
                contactDeveloper.setOnPreferenceClickListener(preference -> {
                    // ACTION_SENDTO with a mailto: URI limits the choice to email apps. With none
                    // installed, startActivity throws, which is caught below.
                    Intent intent = new Intent(Intent.ACTION_SENDTO);
                    intent.setData(Uri.parse("mailto:developer@app.example"));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "No email app found.", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                });
            }
        }

        private void setupVersionView() {
            // Get current version
            Preference versionPref = findPreference("version_display");
            if (versionPref != null) {
                // Set version number - need to update when version changes
                versionPref.setSummary("2.0.7");

                // Easter egg - tap 10 times to toggle the pager
                versionPref.setOnPreferenceClickListener(preference -> processVersionTap());
            }
        }

        /**
         * Processes a tap event on the version preference.
         * Implements an easter egg - after a certain number of taps (threshold),
         * it toggles the `receive_pager` setting and the visibility of pager-related preferences
         * (`receive_pager` and `play_pager_sound`), the same ones that setupPagerView hides.
         *
         * @return `true` indicating the tap event was handled.
         */
        private boolean processVersionTap() {
            // The count lives only in this fragment instance and is never saved, so it restarts at
            // zero whenever the screen is recreated.
            pagerClickCount++;

            if (pagerClickCount >= pagerClickCountThreshold) {
                // Reset so that another ten taps toggle the flag back.
                pagerClickCount = 0;
                // The new state is the inverse of the stored flag, so each full round of taps
                // flips it.
                boolean enableReceivePager = !this.isReceivePagerEnabled();

                if (enableReceivePager) {
                    Toast.makeText(getContext(), "You will now receive internal pager messages.", Toast.LENGTH_LONG).show();
                }
                else {
                    Toast.makeText(getContext(), "Pager Disabled.", Toast.LENGTH_LONG).show();
                }

                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
                // apply() updates the in-memory value at once, so isReceivePagerEnabled sees the
                // new state immediately. The disk write happens later.
                prefs.edit().putBoolean("receive_pager", enableReceivePager).apply();

                // Visibility is switched in place, so the change shows without reopening the
                // screen.
                Preference receivePagerPref = findPreference("receive_pager");
                Preference playPagerSoundPref = findPreference("play_pager_sound");

                if (receivePagerPref != null) {
                    receivePagerPref.setVisible(enableReceivePager);
                }
                if (playPagerSoundPref != null) {
                    playPagerSoundPref.setVisible(enableReceivePager);
                }
            }

            return true;
        }

        private void setupPagerView() {
            // When the screen opens, receive_pager and play_pager_sound are shown only if the
            // stored flag is set.
            boolean isPagerEnabled = this.isReceivePagerEnabled();

            Preference receivePagerPref = findPreference("receive_pager");
            if (receivePagerPref != null) {
                receivePagerPref.setVisible(isPagerEnabled);
            }

            Preference playPagerSoundPref = findPreference("play_pager_sound");
            if (playPagerSoundPref != null) {
                playPagerSoundPref.setVisible(isPagerEnabled);
            }
        }

        /**
         * Checks if the user has enabled the reception of pager messages.
         * This is controlled by a hidden preference toggled by the version tap easter egg.
         *
         * @return `true` if pager message reception is enabled, `false` otherwise.
         */
        private boolean isReceivePagerEnabled() {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
            // Defaults to false, so the pager preferences stay hidden until the tap sequence has
            // been used.
            return prefs.getBoolean("receive_pager", false);
        }

        /**
         * Sets up the {@link ListPreferenceWithDescription} for the minimum alert level.
         * It applies custom subtitles and icons to the list items for better user experience.
         */
        private void setupThreatLevelPreferenceView() {
            ListPreferenceWithDescription lp = findPreference("min_alert_level");
            if (lp == null) return;

            lp.setSubtitles(getResources().getStringArray(R.array.minimumAlertLevelDescriptions));
            lp.setEntryIcons(new int[] {
                    R.drawable.ic_threat_green,
                    R.drawable.ic_threat_yellow,
                    R.drawable.ic_threat_orange,
                    R.drawable.ic_threat_red,
                    R.drawable.ic_threat_black,
                    R.drawable.ic_disabled
            });

            // Accept every change
            lp.setOnPreferenceChangeListener((preference, newValue) -> {
                // Returning true lets every new value be stored. This listener does not refresh
                // the summary or icon.
                return true;
            });

            // Set initial summary based on current value
            lp.setSummary(lp.getValue());
            lp.setIcon(ThreatTypeDrawableMapper.ThreatTypeToDrawable(lp.getValue()));
        }

        /**
         * Sets up the listener for the "Privacy Policy" preference.
         * It opens the privacy policy URL in a web browser when the preference is clicked.
         */
        private void setupPrivacyPolicyButton() {
            Preference privacyPolicy = findPreference("show_privacy_policy");
            if (privacyPolicy != null) {
                privacyPolicy.setOnPreferenceClickListener(preference -> {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(URL_PRIVACY_POLICY));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(getContext(), "No web browser found", Toast.LENGTH_SHORT).show();
                    }
                    return true;
                });
            }
        }

        /**
         * Sets up the {@link DropDownPreference} for the alert sound duration.
         * It ensures the summary of the preference updates when a new duration is selected.
         */
        private void setupAlertDurationPreference() {
            DropDownPreference alertDurationPref = findPreference("alert_sound_duration");
            if (alertDurationPref != null) {
                // getEntry() shows the readable label of the stored value rather than the value
                // itself.
                alertDurationPref.setSummary(alertDurationPref.getEntry());

                alertDurationPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    // The change listener runs before the new value is stored, so the label is
                    // looked up from newValue rather than getEntry(). An unknown value gives -1
                    // and leaves the summary unchanged.
                    int index = alertDurationPref.findIndexOfValue(newValue.toString());
                    // Update the summary with the selected entry
                    if (index >= 0) {
                        alertDurationPref.setSummary(alertDurationPref.getEntries()[index]);
                    }
                    return true;
                });
            }
        }

        /**
         * Sets up the "Refresh Notification Registration" button.
         * When clicked, it clears the registration flag, fetches the
         * Firebase Cloud Messaging (FCM) token and sends it to the server.
         */
        private void setupFcmRegistrationButton() {
            Preference forceRegisterPref = findPreference("force_fcm_registration");
            if (forceRegisterPref != null) {
                forceRegisterPref.setOnPreferenceClickListener(preference -> {
                    Toast.makeText(getContext(), "Refreshing notification registration...", Toast.LENGTH_SHORT).show();

                    SharedPreferences prefs = Singleton.getSharedPreferences(getContext());
                    // Cleared first, so it stays false unless the server accepts the token.
                    prefs.edit().putBoolean("hasDoneFcmRegistration", false).apply();

                    FirebaseMessaging.getInstance().getToken()
                            .addOnCompleteListener(task -> {
                                // The completion listener runs on the main thread, so the blocking
                                // server call is moved to a new thread below.
                                if (!task.isSuccessful()) {
                                    Log.w("SettingsActivity", "Fetching FCM registration token failed", task.getException());
                                    Toast.makeText(getContext(), "Failed to get notification token", Toast.LENGTH_SHORT).show();
                                    return;
                                }

                                String token = task.getResult();
                                Log.d("SettingsActivity", "FCM token received");

                                // Use a separate thread to register the token with the server
                                new Thread(() -> registerFcmTokenWithServer(token)).start();
                            });

                    return true;
                });
            }
        }

        /**
         * Sends the FCM device token to the server to update the registration.
         * This method performs a blocking network request and is run on a background thread.
         *
         * @param token The FCM device token to be registered.
         */
        private void registerFcmTokenWithServer(String token) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL("https://api.example:30777/RegisterFirebaseDevice/RegisterDevice");
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                conn.setRequestProperty("Content-Type", "application/json");
                // setDoOutput(true) is required before a request body can be written.
                conn.setDoOutput(true);

                // Create JSON payload
                JSONObject jsonPayload = new JSONObject();
                // The body is a single-field JSON object, {"DeviceToken": token}, sent as UTF-8
                // bytes.
                jsonPayload.put("DeviceToken", token);

                // Send request
                try (OutputStream os = conn.getOutputStream()) {
                    byte[] input = jsonPayload.toString().getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                int responseCode = conn.getResponseCode();
                // Any 2xx status counts as success.
                if (responseCode >= 200 && responseCode < 300) {
                    // Mark as successfully registered
                    SharedPreferences prefs = Singleton.getSharedPreferences(getContext());
                    // Written once the server confirms, from the worker thread.
                    prefs.edit().putBoolean("hasDoneFcmRegistration", true).apply();

                    // Show success toast on UI thread
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() ->
                                Toast.makeText(getContext(), "Notification registration refreshed successfully", Toast.LENGTH_SHORT).show());
                    }
                    Log.d("SettingsActivity", "FCM token registered successfully");
                } else {
                    // Show error toast on UI thread
                    if (getActivity() != null) {
                        getActivity().runOnUiThread(() ->
                                Toast.makeText(getContext(), "Registration failed with code: " + responseCode, Toast.LENGTH_SHORT).show());
                    }
                    Log.e("SettingsActivity", "FCM registration failed with code: " + responseCode);
                }
            } catch (Exception e) {
                // Show error toast on UI thread
                if (getActivity() != null) {
                    // The exception path uses the same detach check before showing its toast.
                    getActivity().runOnUiThread(() ->
                            Toast.makeText(getContext(), "Error registering: " + e.getMessage(), Toast.LENGTH_SHORT).show());
                }
                Log.e("SettingsActivity", "Error registering FCM token", e);
            } finally {
                if (conn != null) {
                    conn.disconnect();
                }
            }
        }
    }
}
