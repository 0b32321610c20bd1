// Stand-in for DialogX's init (the served aar cannot load without the unserved DialogXInterface):
// follows the resumed activity, where its dialogs show.
package com.kongzue.dialogx;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.lang.ref.WeakReference;

/**
 * Records the last resumed activity, held weakly, through lifecycle callbacks that init registers;
 * getTopActivity gives null before any resume or once that activity is collected.
 */
public class DialogX {
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    public static void init(Context context) {
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityResumed(Activity activity) {
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public static Activity getTopActivity() {
        return topActivity.get();
    }
}
