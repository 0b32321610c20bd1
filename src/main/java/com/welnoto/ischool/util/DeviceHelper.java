/*
 * Tells whether the network is connected, using the application context.
 */
package com.welnoto.ischool.util;

import com.welnoto.ischool.App;

public class DeviceHelper {
    public static boolean networkConnected() {
        return NetWorkUtil.isNetworkConnected(App.getAppContext());
    }
}
