/*
 * Converts dp to pixels by screen density, rounded to nearest: 10dp at density 2.75 gives 28.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.App;

public class UnitUtil {
    public static int dip2px(float dp) {
        return (int) (dp * App.getAppContext().getResources().getDisplayMetrics().density + 0.5f);
    }
}
