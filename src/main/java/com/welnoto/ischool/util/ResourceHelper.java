package com.welnoto.ischool.util;

import androidx.core.content.ContextCompat;

import com.welnoto.ischool.App;

/**
 * The app's resources from anywhere. The flag of getString/getColor is kept by the callers; this
 * build has one set of resources for both values.
 */
public class ResourceHelper {
    public static String getString(int resId) {
        return App.getAppContext().getString(resId);
    }

    public static String getString(int resId, boolean flag) {
        return getString(resId);
    }

    public static String getString(int resId, Object... args) {
        return App.getAppContext().getString(resId, args);
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(App.getAppContext(), resId);
    }

    public static int getColor(int resId, boolean flag) {
        return getColor(resId);
    }

    public static int getMipmapId(int resId) {
        return resId;
    }
}
