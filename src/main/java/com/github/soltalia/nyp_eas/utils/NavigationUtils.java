package com.github.soltalia.nyp_eas.utils;

import android.app.Activity;
import android.content.Intent;

import com.github.soltalia.nyp_eas.R;
import com.github.soltalia.nyp_eas.activities.FAQActivity;
import com.github.soltalia.nyp_eas.activities.MainActivity;
import com.github.soltalia.nyp_eas.activities.PreppingTipsActivity;
import com.github.soltalia.nyp_eas.activities.SettingsActivity;
import com.github.soltalia.nyp_eas.activities.ToolsActivity;

/**
 * The positions follow the bottom navigation order. Only their relative order matters, because it
 * picks the slide direction.
 */
public class NavigationUtils {

    // Navigation positions for direction detection
    public static final int POSITION_HOME = 0;
    public static final int POSITION_TIPS = 1;
    public static final int POSITION_FAQ = 2;
    public static final int POSITION_TOOLS = 3;
    public static final int POSITION_SETTINGS = 4;

    /**
     * Navigate to a new activity with directional animation based on navigation order
     * @param currentActivity The current activity
     * @param targetActivity The target activity class to navigate to
     * @param currentPosition Current page position in navigation order
     * @param targetPosition Target page position in navigation order
     */
    public static void navigateWithAnimation(Activity currentActivity, Class<?> targetActivity,
                                           int currentPosition, int targetPosition) {
        Intent intent = new Intent(currentActivity, targetActivity);
        if (targetActivity.equals(MainActivity.class)) {
            // If MainActivity is already in the task, CLEAR_TOP finishes the activities above it
            // instead of stacking a new copy.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        }
        // overridePendingTransition must follow startActivity directly. Equal positions keep the
        // system's default transition.
        currentActivity.startActivity(intent);

        // Determine animation direction based on bottom navigation order
        if (targetPosition > currentPosition) {
            // Moving forward in navigation (e.g., Home -> Tips, Tools -> Settings)
            currentActivity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        } else if (targetPosition < currentPosition) {
            // Moving backward in navigation (e.g., Settings -> Tools, Tips -> Home)
            currentActivity.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
        } // No animation if staying on same page (shouldn't happen in normal navigation)
    }

    /**
     * Get the navigation position for a given activity class
     * @param activityClass The activity class to get position for
     * @return The navigation position (0-4) or -1 if not found
     */
    public static int getPositionForActivity(Class<?> activityClass) {
        // Matches exact classes only, so subclasses and other activities get -1. Because -1 sorts
        // before Home, leaving an unknown page always slides forward.
        if (activityClass.equals(MainActivity.class)) {
            return POSITION_HOME;
        } else if (activityClass.equals(PreppingTipsActivity.class)) {
            return POSITION_TIPS;
        } else if (activityClass.equals(FAQActivity.class)) {
            return POSITION_FAQ;
        } else if (activityClass.equals(ToolsActivity.class)) {
            return POSITION_TOOLS;
        } else if (activityClass.equals(SettingsActivity.class)) {
            return POSITION_SETTINGS;
        }
        return -1; // Unknown activity
    }
}
