// Stand-in for heytap (Oppo) push's HeytapPushManager (not served; the phone's push service): push
// is offered on Oppo, realme and OnePlus phones; the register id is made once and kept.
package com.heytap.msp.push;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import java.util.UUID;

public class HeytapPushManager {
    private static final String VENDORS = "(?i)oppo|realme|oneplus";

    public static boolean isSupportPush() {
        return Build.MANUFACTURER.matches(VENDORS) || Build.BRAND.matches(VENDORS);
    }

    public static String getRegisterID() {
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences("heytap_push", Context.MODE_PRIVATE);
        String id = prefs.getString("register_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("register_id", id).apply();
        }
        return id;
    }
}
