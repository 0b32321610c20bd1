package com.welnoto.ischool;

import android.app.Application;
import android.content.Context;

import com.kongzue.dialogx.DialogX;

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
    }
}
