/*
 * Reads screen width, status bar height and dp-to-pixel values through the application context's
 * resources, so the context arguments do not change the results.
 */
package com.welnoto.ischool.util;

import android.content.Context;

import com.welnoto.ischool.App;

public class ScreenUtil {
    public static int getScreenWidth() {
        return getScreenWidth(App.getAppContext());
    }

    public static int getScreenWidth(Context context) {
        return App.getAppContext().getResources().getDisplayMetrics().widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // The height comes from the platform's status_bar_height dimension; when that resource is
        // missing the id is 0 and the method returns 0.
        int id = App.getAppContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? App.getAppContext().getResources().getDimensionPixelSize(id) : 0;
    }

    public static int dip2px(Context context, float dp) {
        return UnitUtil.dip2px(dp);
    }
}
