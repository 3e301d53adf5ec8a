package com.github.soltalia.nyp_eas.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.github.soltalia.nyp_eas.models.Alert;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class for persisting alerts and processed message IDs using SharedPreferences.
 * Provides thread-safe JSON serialization.
 */
public class StorageUtils {
    private static final String PREF_NAME = "NYP-EAS_Preferences";
    private static final String KEY_ALERTS = "alertsHistory";
    private static final String KEY_INT_LIST = "processed_message_list";

    private final SharedPreferences prefs;
    private final Gson gson;
    /**
     * The lock is per instance, so two StorageUtils objects do not serialize against each other.
     */
    private final Object lock = new Object();

    public StorageUtils(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        gson = new Gson();
    }

    /**
     * Save a list of Alert objects to SharedPreferences.
     *
     * @param alerts The list of alerts to save. Must not be null.
     * @throws IllegalArgumentException if alerts is null
     */
    public void saveAlerts(List<Alert> alerts) {
        if (alerts == null) {
            throw new IllegalArgumentException("Alerts list cannot be null");
        }
        synchronized (lock) {
            SharedPreferences.Editor editor = prefs.edit();
            // Create a defensive copy
            List<Alert> alertsCopy = Collections.unmodifiableList(new ArrayList<>(alerts));
            String json = gson.toJson(alertsCopy);
            editor.putString(KEY_ALERTS, json);
            // apply() updates memory at once and writes to disk asynchronously, so a load right
            // after a save sees the new value.
            editor.apply();
        }
    }

    /**
     * Load a list of Alert objects from SharedPreferences.
     *
     * @return An unmodifiable list of Alert objects, never null.
     */
    public List<Alert> loadAlerts() {
        synchronized (lock) {
            String json = prefs.getString(KEY_ALERTS, null);
            if (json != null) {
                // A TypeToken is needed because List<Alert> loses its element type at runtime.
                Type type = new TypeToken<List<Alert>>() {}.getType();
                List<Alert> alerts = gson.fromJson(json, type);
                return Collections.unmodifiableList(new ArrayList<>(alerts));
            }
            // Nothing saved yet gives an empty immutable list, not null.
            return Collections.emptyList();
        }
    }

    /**
     * Save a list of Integer objects (message IDs) to SharedPreferences.
     *
     * @param integerList The list of integers to save. Must not be null.
     * @throws IllegalArgumentException if integerList is null
     */
    public void saveProcessedMessages(List<Integer> integerList) {
        if (integerList == null) {
            throw new IllegalArgumentException("Integer list cannot be null");
        }
        synchronized (lock) {
            SharedPreferences.Editor editor = prefs.edit();
            // Store the non-null IDs as strings
            Set<String> stringSet = new HashSet<>();
            for (Integer integer : integerList) {
                if (integer != null) {
                    stringSet.add(String.valueOf(integer));
                }
            }
            editor.putStringSet(KEY_INT_LIST, stringSet);
            editor.apply();
        }
    }

    /**
     * Load a list of Integer objects (message IDs) from SharedPreferences.
     *
     * @return An unmodifiable list of Integer objects, never null.
     */
    public List<Integer> loadProcessedMessages() {
        synchronized (lock) {
            // The returned set is only read here, never modified.
            Set<String> stringSet = prefs.getStringSet(KEY_INT_LIST, new HashSet<>());
            List<Integer> integerList = new ArrayList<>();
            for (String s : stringSet) {
                try {
                    // List order follows the set's iteration order, which is unspecified.
                    integerList.add(Integer.valueOf(s));
                } catch (NumberFormatException ignored) {
                    // Skip invalid entries
                }
            }
            return Collections.unmodifiableList(integerList);
        }
    }
}
