/*
 * Shows a list of FAQ entries, choosing among a copy cached in shared preferences, a download over
 * HTTP and a JSON file bundled in the raw resources, with a hard-coded list as the last resort.
 * onCreate finds the list view and bottom bar, then loadFaqData picks a source from connectivity
 * and the age of the cache. Every source ends in loadFaqFromJson or loadFallbackFaqData, and both
 * of them set the list adapter. The cached text and its timestamp live under two keys: loadFaqData
 * reads them, and the local-resource path and a successful download write them. A progress dialog
 * opened by loadFaqData stays up until the chosen path finishes, which for a download is
 * onPostExecute on the UI thread.
 */
package com.github.soltalia.nyp_eas.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.adapters.FaqAdapter;
import com.github.soltalia.nyp_eas.models.FaqItem;
import com.github.soltalia.nyp_eas.utils.NavigationUtils;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

public class FAQActivity extends AppCompatActivity {
    private static final String TAG = "FAQActivity";
    private static final String REMOTE_FAQ_URL = "https://updates.example:30777/static/faqs.json";
    private static final String PREFS_NAME = "NYP_EAS_PREFS";
    private static final String FAQ_LAST_UPDATED_KEY = "faq_last_updated";
    private static final String FAQ_CONTENT_KEY = "faq_content";

    /**
     * The product is computed in int as 172,800,000, which stays below the int limit of about 2.1
     * billion before widening to long; an interval longer than about 24.8 days written the same
     * way would overflow first.
     */
    private static final long UPDATE_INTERVAL_MS = 48 * 60 * 60 * 1000; // 48 hours in milliseconds
    private ListView faqListView;
    /**
     * Replaced wholesale by each parse, so it can be null after parsing empty input;
     * loadFallbackFaqData checks for that before reusing it.
     */
    private List<FaqItem> faqItems;
    /**
     * A new dialog is made on each loadFaqData call; dismissProgressDialog closes it from every
     * load path and from onDestroy.
     */
    private ProgressDialog progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_faq);
        setTitle("Frequently Asked Questions");

        // Must run before loadFaqData, because every load path sets an adapter on faqListView.
        initializeUserInterface();
        initializeBottomNavigation();
        loadFaqData();
    }

    private void initializeUserInterface() {
        faqListView = findViewById(R.id.faq_list);
        faqItems = new ArrayList<>();
    }

    private void loadFaqData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading FAQ data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String cachedFaqData = prefs.getString(FAQ_CONTENT_KEY, null);
        // A missing timestamp reads as 0, so any real clock value minus it exceeds the interval
        // and a cache without a timestamp always counts as stale.
        long lastUpdatedTime = prefs.getLong(FAQ_LAST_UPDATED_KEY, 0);
        long currentTime = System.currentTimeMillis();

        // Check if we have internet connectivity
        boolean isConnected = isNetworkAvailable();

        // Check if cache is older than 48 hours
        boolean cacheIsStale = (currentTime - lastUpdatedTime) > UPDATE_INTERVAL_MS;

        // Decision logic:
        // 1. If we have cache and either no internet or cache is still valid -> use cache
        // 2. If we're missing cache and no internet -> use local resource
        // 3. If we have internet and (no cache or cache is stale) -> fetch from remote

        if (cachedFaqData != null && (!isConnected || !cacheIsStale)) {
            // Use cache if it exists and either internet is unavailable or cache is still valid
            Log.d(TAG, "Loading FAQ from cache (no internet or cache is fresh)");
            // Example: online with a cache written 10 hours ago, the age of 36,000,000 ms is under
            // 172,800,000, so the cache is used; at 50 hours (180,000,000 ms) the remote branch
            // runs instead.
            loadFaqFromJson(cachedFaqData);
            dismissProgressDialog();
        } else if (cachedFaqData == null && !isConnected) {
            // If no cache and no internet, use local resource
            Log.d(TAG, "Loading FAQ from local resource (no cache, no internet)");
            loadFaqFromLocalResource();
            dismissProgressDialog();
        } else if (isConnected && (cachedFaqData == null || cacheIsStale)) {
            // If we have internet and either no cache or stale cache, fetch from remote
            Log.d(TAG, "Fetching FAQ from remote URL (cache is stale or doesn't exist)");
            // The dialog is left open here; FetchFaqTask.onPostExecute closes it once the download
            // succeeds or fails.
            new FetchFaqTask().execute(REMOTE_FAQ_URL);
        } else {
            // Fallback case - use cache
            Log.d(TAG, "Using cached FAQ content");
            loadFaqFromJson(cachedFaqData);
            dismissProgressDialog();
        }
    }


    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no default network, hence the null
        // check; being connected does not prove the server answers, which is why the fetch has its
        // own fallbacks.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    /**
     * @return true when the data parsed and is shown; false when the fallback list is shown.
     */
    private boolean loadFaqFromJson(String jsonData) {
        // Any exception from parsing or from showing the list lands in the catch, and the caller
        // then sees false while the hard-coded list is on screen.
        try {
            Gson gson = new Gson();
            // The anonymous TypeToken subclass keeps the generic List<FaqItem> type that erasure
            // would otherwise lose, so Gson builds FaqItem objects rather than maps.
            Type faqItemListType = new TypeToken<List<FaqItem>>(){}.getType();
            // Gson returns null for empty input, and the size call below then throws into the
            // catch, which rebuilds the list.
            faqItems = gson.fromJson(jsonData, faqItemListType);

            FaqAdapter adapter = new FaqAdapter(this, faqItems);
            faqListView.setAdapter(adapter);
            Log.d(TAG, "Loaded " + faqItems.size() + " FAQ items");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing FAQ JSON", e);
            loadFallbackFaqData();
            return false;
        }
    }

    private void loadFaqFromLocalResource() {
        // try-with-resources closes the reader and stream whether reading succeeds or throws.
        try (InputStream inputStream = getResources().openRawResource(R.raw.faq_data);
             BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream))) {
            StringBuilder jsonBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators; in valid JSON, raw line breaks only sit
                // between tokens, so dropping them does not change the parsed result.
                jsonBuilder.append(line);
            }

            String jsonData = jsonBuilder.toString();

            // Store in cache
            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            // The bundled data is stamped as never updated, so it counts as stale and the next
            // online start fetches the remote copy.
            prefs.edit()
                    .putString(FAQ_CONTENT_KEY, jsonData)
                    .putLong(FAQ_LAST_UPDATED_KEY, 0)
                    .apply();

            // A parse failure is handled inside loadFaqFromJson, so the IOException catch below
            // covers only reading the resource.
            loadFaqFromJson(jsonData);
        } catch (IOException e) {
            Log.e(TAG, "Error loading FAQ data from local resource", e);
            loadFallbackFaqData();
        }
    }

    private void loadFallbackFaqData() {
        // Create some fallback FAQ data in case the FAQ data cannot be loaded or parsed
        if (faqItems == null) {
            faqItems = new ArrayList<>();
        }
        // Clearing matters when faqItems still holds items from an earlier parse, so the fallback
        // list never mixes with them.
        faqItems.clear();

        // Fixed text that needs no I/O or parsing, so this last resort always has entries to show.
        faqItems.add(new FaqItem(1, "What is NYPrepper Emergency Alert System?",
                "NYPrepper Emergency Alert System is an app that provides real-time alerts about emergency situations, with a focus on preparedness and safety.",
                ""));

        faqItems.add(new FaqItem(2, "How do I receive alerts?",
                "The app automatically checks for new alerts. Make sure you have notifications enabled and battery optimization disabled for the app to receive timely alerts.",
                ""));

        faqItems.add(new FaqItem(3, "What do the different alert colors mean?",
                "Green: No threat, general notification\nYellow: General situational awareness\nOrange: Potential threat on the horizon\nRed: Imminent threat with credible indicators\nBlack: Highest level of threat",
                ""));

        faqItems.add(new FaqItem(4, "Why am I not receiving notifications?",
                "This could be due to battery optimization settings on your device. Go to Settings > Help > 'I am not receiving notifications on time!' to configure your device properly.",
                ""));

        faqItems.add(new FaqItem(5, "How can I contact the developer?",
                "You can contact the developer through the Settings page by selecting 'Contact App Developer'.",
                ""));

        FaqAdapter adapter = new FaqAdapter(this, faqItems);
        faqListView.setAdapter(adapter);
    }


    private void dismissProgressDialog() {
        // The check lets the method be called more than once, since a load path and onDestroy may
        // both reach it.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closing here keeps the dialog window from outliving the activity when it is destroyed
        // during a download.
        dismissProgressDialog();
    }

    /**
     * doInBackground runs on a worker thread and only returns the body; onPostExecute runs on the
     * UI thread, which is why all view and preference updates happen there.
     */
    private class FetchFaqTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection connection = null;
            try {
                URL url = new URL(strings[0]);
                connection = (HttpURLConnection) url.openConnection();
                connection.setRequestMethod("GET");
                // A stalled server fails within 10 seconds to connect or 15 seconds between reads,
                // and the exception becomes a null result.
                connection.setConnectTimeout(10000);
                connection.setReadTimeout(15000);
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Only status 200 is accepted; any other code, including other 2xx codes, yields
                // null.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(connection.getInputStream()))) {
                        StringBuilder response = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            response.append(line);
                        }
                        return response.toString();
                    }
                } else {
                    Log.e(TAG, "HTTP error code: " + responseCode);
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error fetching FAQ data", e);
                return null;
            } finally {
                // The finally block releases the connection on every exit, including the early
                // returns.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // Null stands for every failure: a bad status, a timeout or any exception in the
            // fetch. A body that does not parse counts as a failure too.
            if (result != null && loadFaqFromJson(result)) {
                // Save to cache
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                // Only a body that parsed is cached, so a bad response never replaces the cache.
                prefs.edit()
                        .putString(FAQ_CONTENT_KEY, result)
                        .putLong(FAQ_LAST_UPDATED_KEY, System.currentTimeMillis())
                        .apply();

                Log.d(TAG, "Successfully loaded FAQ from remote URL");
            } else {
                // If remote fetch fails, try to use cache first
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String cachedFaqData = prefs.getString(FAQ_CONTENT_KEY, null);

                if (cachedFaqData != null) {
                    // The cached copy is parsed again; if it also fails, loadFaqFromJson shows the
                    // hard-coded list.
                    loadFaqFromJson(cachedFaqData);
                    Log.d(TAG, "Remote fetch failed, loaded from cache");
                    Toast.makeText(FAQActivity.this, "Could not update FAQ data. Using cached data.", Toast.LENGTH_SHORT).show();
                } else {
                    // If there is no cache either, use local resource
                    loadFaqFromLocalResource();
                    // That path also writes the bundled data into the cache with timestamp 0, so
                    // the next online start tries the server again.
                    Log.d(TAG, "Remote fetch failed, no cache, loaded from local resource");
                    Toast.makeText(FAQActivity.this, "Could not load FAQ data from server. Using default data.", Toast.LENGTH_SHORT).show();
                }
            }

            // Dismiss the progress dialog
            dismissProgressDialog();
        }
    }

    private void initializeBottomNavigation() {
        BottomNavigationView bottomNav = findViewById(R.id.bottom_navigation);
        bottomNav.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int itemId = item.getItemId();
                // Both the current and the target positions go to NavigationUtils with each move.
                int currentPosition = NavigationUtils.getPositionForActivity(FAQActivity.class);

                if (itemId == R.id.nav_home) {
                    NavigationUtils.navigateWithAnimation(FAQActivity.this, MainActivity.class, currentPosition, NavigationUtils.POSITION_HOME);
                    return true;
                } else if (itemId == R.id.nav_tips) {
                    NavigationUtils.navigateWithAnimation(FAQActivity.this, PreppingTipsActivity.class, currentPosition, NavigationUtils.POSITION_TIPS);
                    return true;
                } else if (itemId == R.id.nav_faq) {
                    // Already in FAQ screen
                    return true;
                } else if (itemId == R.id.nav_tools) {
                    NavigationUtils.navigateWithAnimation(FAQActivity.this, ToolsActivity.class, currentPosition, NavigationUtils.POSITION_TOOLS);
                    return true;
                } else if (itemId == R.id.nav_settings) {
                    NavigationUtils.navigateWithAnimation(FAQActivity.this, SettingsActivity.class, currentPosition, NavigationUtils.POSITION_SETTINGS);
                    return true;
                }
                // Returning false for an id not handled above leaves that item unselected in the
                // bar.
                return false;
            }
        });
        // Selecting the item here calls the listener set above, where the nav_faq branch returns
        // true without navigating, so only the highlight changes.
        bottomNav.setSelectedItemId(R.id.nav_faq);
    }
}
