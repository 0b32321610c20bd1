/*
 * Keeps per-account settings in a preferences file named after the uid, so each account that logs
 * in on the device has its own. getCurrentUserInstance returns null while nobody is logged in and
 * builds a new instance whenever the logged-in uid differs from the cached one. Values are read at
 * construction and written back only by save().
 */
package com.welnoto.ischool.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnoto.ischool.App;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.model.LoginUser;

/**
 * Settings of the logged-in user; there is none while logged out.
 */
public class UserConfig {
    private static UserConfig instance;
    /**
     * The uid whose file prefs points at; compared with the current user's uid to decide whether
     * the cached instance can be reused.
     */
    private final long uid;
    private final SharedPreferences prefs;
    private String devicePrivacyVersion;
    private String networkPrivacyVersion;
    private long lastSelectedSchoolId;

    private UserConfig(long uid) {
        this.uid = uid;
        // Example: uid 42 reads and writes the file user_config_42.
        prefs = App.getAppContext().getSharedPreferences("user_config_" + uid, Context.MODE_PRIVATE);
        devicePrivacyVersion = prefs.getString("devicePrivacyVersion", "");
        networkPrivacyVersion = prefs.getString("networkPrivacyVersion", "");
        // Defaults for a new file: empty version strings and school id 0.
        lastSelectedSchoolId = prefs.getLong("lastSelectedSchoolId", 0);
    }

    public static synchronized UserConfig getCurrentUserInstance() {
        LoginUser user = AppService.getInstance().getCurrentUser();
        if (user == null) {
            return null;
        }
        // When a different user logs in the instance is replaced, and unsaved changes made to the
        // old one are not written by the new one.
        if (instance == null || instance.uid != user.uid) {
            instance = new UserConfig(user.uid);
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        // Drops only the cached object; the file stays on disk, and the next call reads it again.
        instance = null;
    }

    public void save() {
        // All three values are written together; apply commits them in the background.
        prefs.edit().putString("devicePrivacyVersion", devicePrivacyVersion)
                .putString("networkPrivacyVersion", networkPrivacyVersion)
                .putLong("lastSelectedSchoolId", lastSelectedSchoolId).apply();
    }

    public String getDevicePrivacyVersion() {
        return devicePrivacyVersion;
    }

    public void setDevicePrivacyVersion(String devicePrivacyVersion) {
        this.devicePrivacyVersion = devicePrivacyVersion;
    }

    public String getNetworkPrivacyVersion() {
        return networkPrivacyVersion;
    }

    public void setNetworkPrivacyVersion(String networkPrivacyVersion) {
        this.networkPrivacyVersion = networkPrivacyVersion;
    }

    public long getLastSelectedSchoolId() {
        return lastSelectedSchoolId;
    }

    public void setLastSelectedSchoolId(long lastSelectedSchoolId) {
        this.lastSelectedSchoolId = lastSelectedSchoolId;
    }
}
