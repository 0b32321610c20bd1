/*
 * Writes debug-level log lines, under a fixed default tag when none is given.
 */
package com.welnoto.ischool.util;

import android.util.Log;

public class LogUtils {
    public static void a(String msg) {
        a("ischool", msg);
    }

    public static void a(String tag, String msg) {
        Log.d(tag, msg);
    }
}
