/*
 * Reads app preferences: whether the tutorial was displayed (false when unset), and a subscription
 * list that is always a new, empty list.
 */
package com.github.soltalia.nyp_eas.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AppPreferences {
    public static boolean getTutorialDisplayed(Context context){
        return Singleton.getSharedPreferences(context).getBoolean("tutorial_preference",false);
    }
    public static List<String> getSubscriptions(Context context){
        return new ArrayList<String>();
    }
}
