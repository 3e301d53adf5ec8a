package com.github.soltalia.nyp_eas.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class Singleton {
    // Fields
    static SharedPreferences mSettings;

    /**
     * Get a SharedPreferences object. If it doesn't exist yet, it will be initialized.
     *
     * @param context A context object.
     * @return A SharedPreferences object.
     */
    public static SharedPreferences getSharedPreferences(Context context) {
        // Keeps whichever prefs the first caller's context produced. This is the default
        // preferences file, not the file StorageUtils uses, so the two never share keys.
        if (mSettings == null) {
            mSettings = PreferenceManager.getDefaultSharedPreferences(context);
        }
        return mSettings;
    }
}
