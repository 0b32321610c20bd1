/*
 * Helpers for push tests: tap() builds an IMPack, wraps it in extra_msg the way a notify screen
 * reads it, starts the screen and runs its posted work, and started() or none() then read what the
 * application started.
 */
package com.welnoto.ischool.push;

import android.app.Activity;
import android.content.Intent;

import com.welnoto.ischool.Servers;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.net.json.JsonMappingManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.util.Collections;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helper: taps a pushed message into a notify screen, and what it started from the app.
 */
class Push {
    static void tap(Class<? extends Activity> screen, int target, String from, String to, String uri, String msg) {
        IMPack pack = new IMPack();
        pack.target = target;
        pack.from = from;
        pack.to = to;
        pack.gver = 2;
        pack.uri = uri;
        pack.msg = msg;
        // The pack is JSON-encoded twice: its JSON string becomes the value of a pack key, and
        // that map is encoded again as extra_msg.
        Intent push = new Intent().putExtra("extra_msg",
                JsonMappingManager.toJson(Collections.singletonMap("pack", JsonMappingManager.toJson(pack))));
        // Every notify screen tapped here must finish within setup.
        assertTrue(Robolectric.buildActivity(screen, push).setup().get().isFinishing());
        // Idling the main looper runs work the screen posted before it finished.
        ShadowLooper.idleMainLooper();
    }

    /** The next screen started, waiting for the server's answers; asserts it runs in a new task. */
    static Intent started() throws InterruptedException {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Servers.await(() -> app.peekNextStartedActivity() != null);
        Intent intent = app.getNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        return intent;
    }

    /**
     * Returns the next started intent without waiting, or null when none is queued, so a null
     * result shows the earlier taps started nothing.
     */
    static Intent none() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
