/*
 * Reads the app's version name from its own package info, giving an empty string if the package
 * manager cannot find the package.
 */
package com.welnoto.ischool.common;

import android.content.Context;
import android.content.pm.PackageManager;

import com.welnoto.ischool.App;

public class Environment {
    public static String getPackageVersionName() {
        Context context = App.getAppContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
