package com.judemanutd.autostarter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import java.util.Arrays;
import java.util.List;

/**
 * Stand-in for the phone-maker auto-start library, which no registry here serves. It has only the
 * members the app calls: auto-start counts as available on makers known to stop apps in the
 * background, and asking for it opens the app's details screen.
 */
public final class AutoStartPermissionHelper {
    public static final Companion Companion = new Companion();
    private static final AutoStartPermissionHelper INSTANCE = new AutoStartPermissionHelper();
    private static final List<String> BACKGROUND_KILLING_MAKERS = Arrays.asList(
            "xiaomi", "redmi", "poco", "huawei", "honor", "oppo", "realme", "vivo", "oneplus",
            "asus", "letv", "meizu", "nokia");

    public static final class Companion {
        private Companion() {}

        public AutoStartPermissionHelper getInstance() {
            return INSTANCE;
        }
    }

    /**
     * @param onlyIfSupported true: only on the makers listed above; false: on any phone
     */
    public boolean isAutoStartPermissionAvailable(Context context, boolean onlyIfSupported) {
        return !onlyIfSupported || BACKGROUND_KILLING_MAKERS.contains(Build.MANUFACTURER.toLowerCase());
    }

    /**
     * Opens the app's details screen when auto-start is available and open is true.
     * @return whether auto-start is available
     */
    public boolean getAutoStartPermission(Context context, boolean open, boolean newTask) {
        if (!isAutoStartPermissionAvailable(context, true)) {
            return false;
        }
        if (open) {
            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", context.getPackageName(), null));
            if (newTask || !(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(intent);
        }
        return true;
    }
}
