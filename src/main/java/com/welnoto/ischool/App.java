package com.welnoto.ischool;

import android.app.Application;
import android.content.Context;

import com.kongzue.dialogx.DialogX;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * The application: keeps the application context for the code that has no other.
 */
public class App extends Application {
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        DialogX.init(this);
        MiPushClient.registerPush(this, getString(R.string.mipush_app_id), getString(R.string.mipush_app_key));
    }
}
