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
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.adapters.TipsAdapter;
import com.github.soltalia.nyp_eas.models.TipItem;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Activity for displaying prepping tips organized by categories.
 * This activity fetches tip data from a JSON file and displays it in a {@link ListView} using a {@link TipsAdapter}.
 * Tips can be filtered by category using buttons. The data is cached locally.
 */
public class PreppingTipsActivity extends AppCompatActivity {
    private static final String TAG = "PreppingTipsActivity";
    private static final String REMOTE_TIPS_URL = "https://api.example:30777/static/blogs.json";
    private static final String TIPS_CONTENT_KEY = "tips_content"; // SharedPreferences key
    private static final String PREFS_NAME = "NYP_EAS_PREFS";

    /** ListView to display the list of tips. */
    private ListView tipsListView;
    /** Button container for category filter buttons. */
    private LinearLayout categoryButtonContainer;
    /**
     * Holds the full unfiltered list. filterTipsByCategory derives the displayed subset from it.
     */
    private List<TipItem> tipItems;
    /** The currently selected category for filtering tips. */
    private String currentCategory = "basic"; // Default category
    /** ProgressDialog to show loading status during data fetching. */
    private ProgressDialog progressDialog;
    /** Map to store category buttons by category name for easier management. */
    private Map<String, Button> categoryButtons = new HashMap<>();

    /**
     * Called when the activity is first created.
     * Initializes UI components, sets up the UI, and starts loading the tips data.
     *
     * @param savedInstanceState If the activity is re-initializing after previously being shut down, this Bundle
     *                           contains the data it most recently supplied. Otherwise, it is null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prepping_tips);
        setTitle("Prepping Tips");
        initializeUserInterface();
        initializeBottomNavigation();
        loadTipsData();

        // Force log view hierarchy for debugging
        View rootView = getWindow().getDecorView().getRootView();
        // This runs before a remote fetch can complete, so on the online path the logged tree has
        // no category buttons yet. The offline paths have already built them synchronously.
        logViewHierarchy(rootView, 0);
    }

    /**
     * Initializes the UI components by finding them from the layout.
     */
    private void initializeUserInterface() {
        tipsListView = findViewById(R.id.tips_list);
        categoryButtonContainer = findViewById(R.id.category_button_container);
        tipItems = new ArrayList<>();

        // Log debug info about the category button container
        if (categoryButtonContainer == null) {
            Log.e(TAG, "Failed to find category_button_container");
        } else {
            Log.d(TAG, "Successfully found category_button_container");
        }
    }

    /**
     * Set a button as active and update all other buttons to inactive state
     */
    private void setActiveButton(Button activeButton) {
        // First, reset all buttons
        for (Button button : categoryButtons.values()) {
            button.setBackgroundResource(R.drawable.button_inactive);
            button.setTextColor(getResources().getColor(R.color.colorPrimary));
        }

        // Then set the active button
        activeButton.setBackgroundResource(R.drawable.button_active);
        activeButton.setTextColor(getResources().getColor(android.R.color.white));
    }

    /**
     * Loads the tips data from the remote JSON file, the cache or the local resource.
     * Handles caching and network availability.
     */
    private void loadTipsData() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Loading tips data...");
        progressDialog.setCancelable(false);
        progressDialog.show();

        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String cachedContent = prefs.getString(TIPS_CONTENT_KEY, null);
        boolean isOnline = isNetworkAvailable();

        // Cached or bundled data is used only when offline. While online the remote copy is always
        // fetched, even if a cache exists, and the cache then serves only as a fallback when that
        // fetch fails.
        if (cachedContent != null && !isOnline) {
            Log.d(TAG, "Loading tips from cache (no internet)");
            // Both offline branches parse on the main thread and finish before returning, so the
            // dialog can be dismissed right away. A cache that does not parse gives way to the
            // bundled tips.
            if (!loadTipsFromJson(cachedContent)) {
                loadTipsFromLocalResource();
            }
            dismissProgressDialog();
        } else if (cachedContent == null && !isOnline) {
            Log.d(TAG, "Loading tips from local resource (no cache, no internet)");
            loadTipsFromLocalResource();
            dismissProgressDialog();
        } else {
            Log.d(TAG, "Fetching tips from remote URL");
            // The dialog stays up until onPostExecute, which dismisses it on every outcome.
            new FetchTipsTask().execute(REMOTE_TIPS_URL);
        }
    }

    /**
     * Checks if the device currently has an active network connection.
     *
     * @return true if a network connection is available, false otherwise.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Loads the tips data from a JSON string.
     * Updates the UI with parsed data and generates category buttons.
     *
     * @param jsonContent The JSON string containing the tips data.
     * @return true when the data parsed and is shown, false when it did not parse.
     */
    private boolean loadTipsFromJson(String jsonContent) {
        try {
            Gson gson = new Gson();
            Type tipListType = new TypeToken<List<TipItem>>() {}.getType();
            // The whole list is replaced here. If parsing throws, the catch below leaves the
            // previous list, buttons and adapter as they were.
            tipItems = gson.fromJson(jsonContent, tipListType);
            Log.d(TAG, "Successfully parsed JSON, found " + tipItems.size() + " tips");

            boolean categoryMatch = false;
            for (TipItem tip : tipItems) {
                if (Objects.equals(tip.getCategory(), currentCategory)) {
                    categoryMatch = true;
                    break;
                }
            }

            // Falls back to the first tip's category when the current one, initially "basic", has
            // no tips, so the first screen is not empty. An empty list keeps the current category.
            if (!categoryMatch && !tipItems.isEmpty()) {
                currentCategory = tipItems.get(0).getCategory();
                Log.d(TAG, "Current category not found in data, defaulting to: " + currentCategory);
            }

            // Buttons are built only after the category is settled, because each one is styled
            // from currentCategory.
            generateCategoryButtons();
            filterTipsByCategory();
            Log.d(TAG, "Loaded " + tipItems.size() + " tip items");
            return true;
        } catch (Exception e) {
            Log.e(TAG, "Error parsing tips JSON", e);
            return false;
        }
    }

    /**
     * Loads tips data from a local raw resource file.
     * Uses this as a fallback when network is unavailable and no usable cache exists.
     */
    private void loadTipsFromLocalResource() {
        try (InputStream is = getResources().openRawResource(R.raw.tips_data);
             BufferedReader reader = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder jsonBuilder = new StringBuilder();
            String line;

            while ((line = reader.readLine()) != null) {
                // Lines are joined without separators. JSON treats line breaks as whitespace, so
                // parsing is unaffected.
                jsonBuilder.append(line);
            }

            SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            // Copies the bundled data into the cache, so later offline starts take the cache
            // branch instead of reading the resource again.
            prefs.edit().putString(TIPS_CONTENT_KEY, jsonBuilder.toString()).apply();

            loadTipsFromJson(jsonBuilder.toString());
            Log.d(TAG, "Successfully loaded tips from local resource");
        } catch (IOException e) {
            Log.e(TAG, "Error loading tips data from local resource", e);
        }
    }

    /**
     * Filters the list of tips by the currently selected category
     * and updates the ListView with the filtered data.
     */
    private void filterTipsByCategory() {
        List<TipItem> filteredItems = new ArrayList<>();

        for (TipItem item : tipItems) {
            // This is an exact, case-sensitive match against the raw category. Button labels are
            // re-cased for display only. A tip without a category matches no button.
            if (Objects.equals(item.getCategory(), currentCategory)) {
                filteredItems.add(item);
            }
        }

        Log.d(TAG, "Filtered tips for category '" + currentCategory + "': " + filteredItems.size() + " items");

        TipsAdapter adapter = new TipsAdapter(this, filteredItems);
        tipsListView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Dismisses the progress dialog if it is currently showing.
     */
    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /**
     * Called when the activity is being destroyed.
     * Ensures the progress dialog is dismissed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog still showing when the activity is destroyed would leak its window.
        dismissProgressDialog();
    }

    /**
     * Initializes the bottom navigation bar for consistent navigation across activities.
     * Sets up the navigation listener and highlights the current section.
     */
    private void initializeBottomNavigation() {
        BottomNavigationView bottomNavigation = findViewById(R.id.bottom_navigation);
        bottomNavigation.setOnItemSelectedListener(new NavigationBarView.OnItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                int id = item.getItemId();
                // Target positions follow the bar's order: home 0, tips 1, FAQ 2, tools 3,
                // settings 4.
                int currentPosition = NavigationUtils.getPositionForActivity(PreppingTipsActivity.class);

                if (id == R.id.nav_home) {
                    // Navigate to main activity
                    NavigationUtils.navigateWithAnimation(
                            PreppingTipsActivity.this, MainActivity.class, currentPosition, NavigationUtils.POSITION_HOME);
                    return true;
                } else if (id == R.id.nav_tips) {
                    // Already here
                    return true;
                } else if (id == R.id.nav_faq) {
                    // Navigate to FAQ activity
                    NavigationUtils.navigateWithAnimation(
                            PreppingTipsActivity.this, FAQActivity.class, currentPosition, NavigationUtils.POSITION_FAQ);
                    return true;
                } else if (id == R.id.nav_tools) {
                    // Navigate to Tools activity
                    NavigationUtils.navigateWithAnimation(
                            PreppingTipsActivity.this, ToolsActivity.class, currentPosition, NavigationUtils.POSITION_TOOLS);
                    return true;
                } else if (id == R.id.nav_settings) {
                    // Navigate to settings activity
                    NavigationUtils.navigateWithAnimation(
                            PreppingTipsActivity.this, SettingsActivity.class, currentPosition, NavigationUtils.POSITION_SETTINGS);
                    return true;
                }
                return false;
            }
        });

        // This also invokes the listener above. The nav_tips branch returns without navigating, so
        // highlighting this tab causes no move.
        bottomNavigation.setSelectedItemId(R.id.nav_tips);
    }

    /**
     * Generates a filter button for each unique category
     */
    private void generateCategoryButtons() {
        // Clear existing buttons first
        categoryButtonContainer.removeAllViews();
        categoryButtons.clear();

        // A set removes duplicate categories. It has no defined order, hence the sort below.
        Set<String> categorySet = new HashSet<>();

        // Collect all unique categories from the tipItems
        for (TipItem item : tipItems) {
            // Tips with a null or empty category get no button.
            if (item.getCategory() != null && !item.getCategory().isEmpty()) {
                categorySet.add(item.getCategory());
            }
        }

        Log.d(TAG, "Found " + categorySet.size() + " unique categories: " + categorySet);

        // If no categories found, log an error
        if (categorySet.isEmpty()) {
            Log.e(TAG, "No categories found!");
            // Leaves the container empty. Filtering still runs afterwards and shows only the tips
            // matching currentCategory.
            return;
        }

        // Convert set to list for sorting
        List<String> categories = new ArrayList<>(categorySet);
        // Alphabetical order keeps the buttons in the same order across loads.
        Collections.sort(categories);

        // Create buttons for each category
        for (String category : categories) {
            Button categoryButton = new Button(this);
            // Only the label is re-cased. The click listener keeps the raw category for matching.
            categoryButton.setText(capitalizeFirstLetter(category));

            // Set layout parameters with margins
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );
            // getDimension returns pixels as a float, and the cast drops the fraction.
            int margin = (int) getResources().getDimension(R.dimen.button_margin);
            params.setMargins(margin, margin, margin, margin);
            categoryButton.setLayoutParams(params);

            // Set padding
            int padding = (int) getResources().getDimension(R.dimen.button_padding);
            categoryButton.setPadding(padding, padding, padding, padding);

            // Set style based on whether this is the currently selected category
            if (category.equals(currentCategory)) {
                categoryButton.setBackgroundResource(R.drawable.button_active);
                categoryButton.setTextColor(getResources().getColor(android.R.color.white));
            } else {
                categoryButton.setBackgroundResource(R.drawable.button_inactive);
                categoryButton.setTextColor(getResources().getColor(R.color.colorPrimary));
            }

            // Set click listener
            categoryButton.setOnClickListener(new View.OnClickListener() {
                // Each loop iteration has its own effectively final category, so every button
                // selects its own value.
                @Override
                public void onClick(View view) {
                    // Update the current category
                    currentCategory = category;

                    // Update button styles
                    setActiveButton((Button) view);

                    // Filter tips by the selected category
                    filterTipsByCategory();

                    // Log the category change
                    Log.d(TAG, "Category button clicked: " + category);
                }
            });

            // Add the button to the container and store reference
            categoryButtonContainer.addView(categoryButton);
            // setActiveButton resets every button in this map, so each created button must be
            // registered here.
            categoryButtons.put(category, categoryButton);
            Log.d(TAG, "Added button for category: " + category);
        }
    }

    /**
     * Utility method to capitalize the first letter of a string.
     *
     * @param text The text to capitalize.
     * @return The text with the first letter capitalized.
     */
    private String capitalizeFirstLetter(String text) {
        if (text == null || text.isEmpty()) {
            return text;
        }
        // Lower-cases the rest, e.g. "FIRST_AID" becomes "First_aid".
        return text.substring(0, 1).toUpperCase() + text.substring(1).toLowerCase();
    }

    /**
     * Debug helper method to log the view hierarchy
     */
    private void logViewHierarchy(View view, int level) {
        StringBuilder indent = new StringBuilder();
        for (int i = 0; i < level; i++) {
            indent.append("  ");
        }

        String resourceName = "no-id";
        try {
            // Views without an ID, or with one outside the app's resources, throw here. The name
            // then stays "no-id".
            resourceName = view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            // No ID resource entry
        }

        // Any state other than VISIBLE or INVISIBLE is reported as GONE.
        Log.d(TAG, indent + "View: " + view.getClass().getSimpleName() +
                " | ID: " + resourceName +
                " | Visibility: " + (view.getVisibility() == View.VISIBLE ? "VISIBLE" :
                (view.getVisibility() == View.INVISIBLE ? "INVISIBLE" : "GONE")));

        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                logViewHierarchy(group.getChildAt(i), level + 1);
            }
        }
    }

    /**
     * AsyncTask to fetch tips data from a remote URL.
     */
    private class FetchTipsTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... strings) {
            HttpURLConnection urlConnection = null;
            try {
                URL url = new URL(strings[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                // Allows 10 s to connect and 15 s to read. A timeout ends in the catch below and
                // returns null, which triggers the fallbacks.
                urlConnection.setConnectTimeout(10000);
                urlConnection.setReadTimeout(15000);
                urlConnection.connect();

                int responseCode = urlConnection.getResponseCode();
                // Only 200 is accepted. Any other status, including other 2xx codes, counts as a
                // failed fetch.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    try (BufferedReader reader = new BufferedReader(
                            new InputStreamReader(urlConnection.getInputStream()))) {

                        StringBuilder result = new StringBuilder();
                        String line;
                        while ((line = reader.readLine()) != null) {
                            result.append(line);
                        }
                        return result.toString();
                    }
                } else {
                    Log.e(TAG, "HTTP error code: " + responseCode);
                    return null;
                }
            } catch (Exception e) {
                Log.e(TAG, "Error fetching tips data", e);
                e.printStackTrace();
            } finally {
                if (urlConnection != null) {
                    urlConnection.disconnect();
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String response) {
            // A body that does not parse counts as a failed fetch.
            if (response != null && loadTipsFromJson(response)) {
                // Save to shared preferences
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // Only a body that parsed is cached, so a bad response never replaces the cache.
                prefs.edit().putString(TIPS_CONTENT_KEY, response).apply();

                Log.d(TAG, "Successfully loaded tips from remote URL");
            } else {
                // Try loading from cache
                SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                String cachedContent = prefs.getString(TIPS_CONTENT_KEY, null);

                // The fallback order is cache, then bundled resource, and the toast tells the user
                // which one is shown. A cache that does not parse gives way to the bundled tips.
                if (cachedContent != null && loadTipsFromJson(cachedContent)) {
                    Log.d(TAG, "Remote fetch failed, loaded from cache");
                    Toast.makeText(PreppingTipsActivity.this, "Could not update tips data. Using cached data.", Toast.LENGTH_SHORT).show();
                } else {
                    // Try loading from local resource
                    loadTipsFromLocalResource();
                    Log.d(TAG, "Remote fetch failed, no cache, loaded from local resource");
                    Toast.makeText(PreppingTipsActivity.this, "Could not load tips data from server. Using default data.", Toast.LENGTH_SHORT).show();
                }
            }

            dismissProgressDialog();
        }
    }
}
