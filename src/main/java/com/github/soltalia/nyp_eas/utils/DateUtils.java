/*
 * Formats a millisecond timestamp as "Today h:mm a", "Yesterday h:mm a" or a full "MMM d, yyyy
 * h:mm a" string. Days are compared in the default time zone.
 */
package com.github.soltalia.nyp_eas.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DateUtils {
    public static String GetFormattedDateTime(long timestamp)
    {
        Calendar inputCalendar = Calendar.getInstance();
        inputCalendar.setTimeInMillis(timestamp);

        // A second copy is truncated to midnight so that only the date is compared, while
        // inputCalendar keeps the time for formatting.
        Calendar inputDateOnly = Calendar.getInstance();
        inputDateOnly.setTimeInMillis(timestamp);
        inputDateOnly.set(Calendar.HOUR_OF_DAY, 0);
        inputDateOnly.set(Calendar.MINUTE, 0);
        inputDateOnly.set(Calendar.SECOND, 0);
        inputDateOnly.set(Calendar.MILLISECOND, 0);

        Calendar todayDateOnly = Calendar.getInstance();
        todayDateOnly.set(Calendar.HOUR_OF_DAY, 0);
        todayDateOnly.set(Calendar.MINUTE, 0);
        todayDateOnly.set(Calendar.SECOND, 0);
        todayDateOnly.set(Calendar.MILLISECOND, 0);

        SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.getDefault());
        String time = timeFormat.format(inputCalendar.getTime());

        if (inputDateOnly.equals(todayDateOnly)) {
            // Today
            return "Today " + time;
        } else {
            // Moving today's midnight back one day tests for yesterday. DAY_OF_YEAR rolls across
            // years, so Jan 1 becomes Dec 31. Any other date, including a future one, gets the
            // full format.
            todayDateOnly.add(Calendar.DAY_OF_YEAR, -1);
            if (inputDateOnly.equals(todayDateOnly)) {
                // Yesterday
                return "Yesterday " + time;
            } else {
                // Other date
                SimpleDateFormat fullDateFormat = new SimpleDateFormat("MMM d, yyyy h:mm a", Locale.getDefault());
                return fullDateFormat.format(inputCalendar.getTime());
            }
        }
    }
}
