/*
 * Tests of the safe-moment push switch, whose state the server keeps per device id in its
 * "safeMoment" object. setUp first stores ANDROID_ID "device-1" in secure settings. It then starts
 * the server and logs in, so the device key the activity sends matches the key that status() reads
 * back.
 */
package com.welnoto.ischool.user;

import android.provider.Settings;
import android.widget.CheckBox;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.mvp.module.ischool.safeMoment.SafeMomentSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class SafeMomentSettingsTest {
    @Before
    public void setUp() throws Exception {
        // Must run before any activity reads ANDROID_ID. The seeded state and status() both use
        // the same "device-1" key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Servers.startSchool();
        Servers.login("13800000001");
    }

    private static String status() {
        // Gson's get returns null for a missing key, so this throws if nothing has been stored for
        // the device yet.
        return Servers.school.state.getAsJsonObject("safeMoment").get("device-1").getAsString();
    }

    @Test
    public void aTapSendsTheOppositeAndSuccessFlipsTheSwitch() throws Exception {
        // Seeded as "on" before the activity is built, so the first tap is expected to send "off".
        Servers.school.state.getAsJsonObject("safeMoment").addProperty("device-1", "on");
        SafeMomentSettingsActivity activity = Robolectric.buildActivity(SafeMomentSettingsActivity.class).setup().get();
        CheckBox box = activity.findViewById(R.id.checkBox_setting_push);
        // The box's first state comes from the server, so the test waits for it to show checked
        // before tapping.
        Servers.await(box::isChecked);
        box.performClick();
        Servers.await(() -> "已关闭推送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("off", status());
        assertFalse(box.isChecked());
        box.performClick();
        Servers.await(() -> "已开启推送".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("on", status());
        assertTrue(box.isChecked());
    }

    @Test
    public void aFailureRestoresTheSwitch() throws Exception {
        SafeMomentSettingsActivity activity = Robolectric.buildActivity(SafeMomentSettingsActivity.class).setup().get();
        CheckBox box = activity.findViewById(R.id.checkBox_setting_push);
        // The server is stopped before the tap, so the request fails. No status is seeded, so the
        // box starts unchecked.
        Servers.school.stop();
        box.performClick();
        // performClick toggles a CheckBox at once, so right after the tap it reads checked even
        // though nothing has succeeded. The wait below then expects the failure to put it back to
        // unchecked.
        assertTrue(box.isChecked());
        Servers.await(() -> !box.isChecked());
    }
}
