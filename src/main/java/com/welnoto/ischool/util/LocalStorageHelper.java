package com.welnoto.ischool.util;

import com.welnoto.ischool.App;

import java.io.File;

public class LocalStorageHelper {
    /** A new file name with this suffix in the app's cache. */
    public static File createTempFile(String suffix) {
        return new File(App.getAppContext().getCacheDir(), "tmp" + System.nanoTime() + suffix);
    }
}
