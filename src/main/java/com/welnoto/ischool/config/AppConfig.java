/*
 * Keeps device-wide settings, shared by every account, in the app_config preferences file. The
 * single instance reads each value once when it is created; setters change only the in-memory
 * copy, and save() writes all of them back in one asynchronous apply, so changes made without
 * save() are lost when the process ends.
 */
package com.welnoto.ischool.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.welnoto.ischool.App;

/**
 * Settings of the app on this device, whoever is logged in.
 */
public class AppConfig {
    /**
     * Created lazily by getInstance; the synchronized method makes concurrent first calls share
     * one instance.
     */
    private static AppConfig instance;
    /**
     * Field initialisers run in declaration order, so prefs exists before the fields below read
     * from it.
     */
    private final SharedPreferences prefs = App.getAppContext().getSharedPreferences("app_config", Context.MODE_PRIVATE);
    /**
     * Defaults when nothing is stored: empty strings, privacyDisplay false, and showWhiteListTip,
     * alerting and vibrate true.
     */
    private String privacyVersion = prefs.getString("privacyVersion", "");
    private boolean privacyDisplay = prefs.getBoolean("privacyDisplay", false);
    private boolean showWhiteListTip = prefs.getBoolean("showWhiteListTip", true);
    private String lastLoginUserName = prefs.getString("lastLoginUserName", "");
    private String lastLoginUserPwd = prefs.getString("lastLoginUserPwd", "");
    private boolean alerting = prefs.getBoolean("alerting", true);
    private boolean vibrate = prefs.getBoolean("vibrate", true);

    public static synchronized AppConfig getInstance() {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    public void save() {
        // Writes every field, changed or not; apply returns at once and commits to disk in the
        // background.
        prefs.edit().putString("privacyVersion", privacyVersion).putBoolean("privacyDisplay", privacyDisplay)
                .putBoolean("showWhiteListTip", showWhiteListTip).putString("lastLoginUserName", lastLoginUserName)
                .putString("lastLoginUserPwd", lastLoginUserPwd).putBoolean("alerting", alerting)
                .putBoolean("vibrate", vibrate).apply();
    }

    public String getPrivacyVersion() {
        return privacyVersion;
    }

    public void setPrivacyVersion(String privacyVersion) {
        this.privacyVersion = privacyVersion;
    }

    public boolean getPrivacyDisplay() {
        return privacyDisplay;
    }

    public boolean getShowWhiteListTip() {
        return showWhiteListTip;
    }

    public void setShowWhiteListTip(boolean showWhiteListTip) {
        this.showWhiteListTip = showWhiteListTip;
    }

    public String getLastLoginUserName() {
        return lastLoginUserName;
    }

    public void setLastLoginUserName(String lastLoginUserName) {
        this.lastLoginUserName = lastLoginUserName;
    }

    public String getLastLoginUserPwd() {
        return lastLoginUserPwd;
    }

    public void setLastLoginUserPwd(String lastLoginUserPwd) {
        this.lastLoginUserPwd = lastLoginUserPwd;
    }

    public boolean getAlerting() {
        return alerting;
    }

    public void setAlerting(boolean alerting) {
        this.alerting = alerting;
    }

    public boolean getVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }
}
