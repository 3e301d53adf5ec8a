/*
 * Helpers that send the user to system screens. They open this app's details page, pick
 * instruction text about battery optimization by manufacturer and SDK level, and request
 * auto-start permission through AutoStartPermissionHelper. showAutoStartDialog joins the last two:
 * it shows a non-cancelable dialog with only an OK button. Pressing OK opens the auto-start screen
 * and records in shared preferences that the dialog was shown.
 */
package com.github.soltalia.nyp_eas.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import com.judemanutd.autostarter.AutoStartPermissionHelper;

public class AndroidSystemSettingUtils {
    public static void openAppInfoPage(Context context)
    {
        Intent intent = new Intent();
        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // NEW_TASK is needed so the screen can be started from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // A "package:<this package>" URI selects this app's page instead of the general app list.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        context.startActivity(intent);
    }

    public static String getBatteryOptimizationWhitelistInstructions(Context context) {
        String extraInstructions = "";
        // The manufacturer is lowercased, so "Samsung" and "samsung" both match. Every other maker
        // gets the generic "Unrestricted" text.
        if (!(Build.MANUFACTURER.toLowerCase().contains("samsung"))) {
            // This is not samsung, just ask user to set battery mode to unrestricted if possible
            extraInstructions = "This app may not deliver emergency alerts when battery optimizations are enabled. To receive alerts in the background, please set \"Battery\" to \"Unrestricted\" in the next screen.";
        } else {
            // Samsung devices above API 30 (R) get the same generic text. Samsung on API 30 or
            // lower gets the step-by-step menu path instead.
            if(Build.VERSION.SDK_INT > Build.VERSION_CODES.R){
                extraInstructions = "This app may not deliver emergency alerts when battery optimizations are enabled. To receive alerts in the background, please set \"Battery\" to \"Unrestricted\" in the next screen.";
            }
            else {
                // This is samsung, give some extra instructions
                extraInstructions = "This app may not deliver emergency alerts when battery optimizations are enabled. To receive alerts in the background, select \"Battery\" on the next screen -> \"Optimize battery usage\" -> \"Apps not optimized\" -> \"All\" -> \"NYP-EAS\" -> Turn off optimization for the app.";
            }
        }
        return extraInstructions;
    }

    public static boolean isAutoStartAvailable(Context context){
        return AutoStartPermissionHelper.Companion.getInstance().isAutoStartPermissionAvailable(context, true);
    }

    public static void requestAutoStartPermission(Context context) {
        AutoStartPermissionHelper.Companion.getInstance().getAutoStartPermission(context,true, false);
    }

    public static void showAutoStartDialog(Context context){
        AlertDialogUtils.showDialog(
                "Enable Auto-start",
                "Your phone will kill this app in the background. You need to enable auto-start on the next screen.",
                "OK",
                "",
                false,
                context,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only the positive button acts. Since the negative label is "", OK is the
                        // only button, and the false cancelable flag stops the dialog being
                        // dismissed without it.
                        if(which == DialogInterface.BUTTON_POSITIVE) {
                                AndroidSystemSettingUtils.requestAutoStartPermission(context);
                                // The flag is written only after OK is pressed, and apply() saves
                                // it asynchronously.
                                Singleton.getSharedPreferences(context).edit().putBoolean("has_shown_auto_start_dialog",true).apply();
                            }
                        }
                });

    }
}
