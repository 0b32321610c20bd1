/*
 * Guesses the phone's vendor family by comparing Build.MANUFACTURER and Build.BRAND with vendor
 * names, and reads the device's ANDROID_ID from secure settings.
 */
package com.welnoto.ischool.util;

import android.os.Build;
import android.provider.Settings;

import com.welnoto.ischool.App;

/**
 * Which vendor's system the phone runs, from Build, and this device's id.
 */
public class OSUtil {
    public static boolean isEmUi() {
        return is("huawei", "honor");
    }

    public static boolean isMiUi() {
        return is("xiaomi", "redmi");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isOppo() {
        return is("oppo", "realme", "oneplus");
    }

    public static boolean isMeizu() {
        return is("meizu");
    }

    public static boolean isSamsung() {
        return is("samsung");
    }

    public static String getDeviceId() {
        return Settings.Secure.getString(App.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private static boolean is(String... vendors) {
        for (String vendor : vendors) {
            // Whole-name, case-insensitive match against either field: a brand of "Redmi" counts
            // for isMiUi whatever the manufacturer says, but a name merely containing a vendor
            // does not.
            if (vendor.equalsIgnoreCase(Build.MANUFACTURER) || vendor.equalsIgnoreCase(Build.BRAND)) {
                return true;
            }
        }
        return false;
    }
}
