/*
 * Shows short toasts in Toasty's success, error, warning and info styles, each built on the
 * application context so any caller can use them without an activity; showNormalLong shows a plain
 * platform toast for the long duration.
 */
package com.welnoto.ischool.util;

import android.widget.Toast;

import com.welnoto.ischool.App;
import com.welnoto.ischool.common.Toasty;

/**
 * Short messages at the bottom of the screen, by kind.
 */
public class ToastyUtil {
    public static void showSuccess(String msg) {
        Toasty.success(App.getAppContext(), msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showError(String msg) {
        Toasty.error(App.getAppContext(), msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showWarning(String msg) {
        Toasty.warning(App.getAppContext(), msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showInfo(String msg) {
        Toasty.info(App.getAppContext(), msg, Toast.LENGTH_SHORT, true).show();
    }

    public static void showNormalLong(String msg) {
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_LONG).show();
    }
}
