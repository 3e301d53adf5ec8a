/*
 * Pager checks. A channel counts as a pager channel if its name contains "pager" in any case.
 * Default shared preferences control receiving pager messages (off by default) and playing their
 * sound (on by default).
 */
package com.github.soltalia.nyp_eas.utils;

import android.content.Context;

import androidx.preference.PreferenceManager;

public class PagerUtils {
    public static boolean isPagerMessage(String channelName)
    {
        return channelName.toLowerCase().contains("pager");
    }

    public static boolean isSubscribedToPagerMessages(Context context)
    {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("receive_pager", false);
    }

    public static boolean isPagerRingtoneEnabled(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("play_pager_sound", true);
    }
}
