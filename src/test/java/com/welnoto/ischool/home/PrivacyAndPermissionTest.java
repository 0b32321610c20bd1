/*
 * Robolectric tests of the dialogs the home shows when it starts. The privacy dialog appears only
 * when the server's privacy version is newer than the one agreed on the device. A one-time tip
 * leads to ChatPermissionActivity, whose guide depends on the phone maker. home() builds a new
 * home each time, and comparing ShadowDialog.getLatestDialog against an earlier dialog shows
 * whether a new one appeared.
 */
package com.welnoto.ischool.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatPermissionActivity;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.view.PrivacyDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PrivacyAndPermissionTest {
    private static AndEduHomeActivity home() {
        return Robolectric.buildActivity(AndEduHomeActivity.class).setup().get();
    }

    @Test
    public void privacyIsAskedOnlyWhenTheServersVersionIsNewer() throws Exception {
        Home.fresh("13800000001");
        // With network version "1" no privacy dialog appears, and "1" is still recorded as the
        // app's privacy version.
        UserConfig.getCurrentUserInstance().setNetworkPrivacyVersion("1");
        home();
        assertFalse(ShadowDialog.getLatestDialog() instanceof PrivacyDialog);
        assertEquals("1", AppConfig.getInstance().getPrivacyVersion());

        // Version "2" is newer, so the dialog appears. Agreeing stores "2" in both the app config
        // and the user config.
        UserConfig.getCurrentUserInstance().setNetworkPrivacyVersion("2");
        home();
        Dialog asked = ShadowDialog.getLatestDialog();
        assertTrue(asked instanceof PrivacyDialog);
        asked.findViewById(R.id.agree).performClick();
        assertEquals("2", AppConfig.getInstance().getPrivacyVersion());
        assertEquals("2", UserConfig.getCurrentUserInstance().getDevicePrivacyVersion());
        home();
        // The latest dialog is still the old one, so the agreed version stops the dialog from
        // coming back.
        assertSame(asked, ShadowDialog.getLatestDialog());

        // Version "3" asks again, and disagreeing finishes the home.
        UserConfig.getCurrentUserInstance().setNetworkPrivacyVersion("3");
        AndEduHomeActivity refused = home();
        ShadowDialog.getLatestDialog().findViewById(R.id.disagree).performClick();
        assertTrue(refused.isFinishing());
    }

    @Test
    public void theTipShowsOnceAndLeadsToTheVendorsGuide() throws Exception {
        Home.fresh("13800000001");
        AndEduHomeActivity home = home();
        AlertDialog tip = (AlertDialog) ShadowDialog.getLatestDialog();
        // The tip flag is already cleared while the tip is showing, so the tip appears only once.
        assertFalse(AppConfig.getInstance().getShowWhiteListTip());
        tip.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the button's posted work start the guide activity.
        shadowOf(Looper.getMainLooper()).idle();
        Intent guide = shadowOf(home).getNextStartedActivity();
        assertEquals(ChatPermissionActivity.class.getName(), guide.getComponent().getClassName());
        home();
        assertSame(tip, ShadowDialog.getLatestDialog());

        // The maker is set before the permission activity is built, because the activity picks its
        // guide from it when created.
        ReflectionHelpers.setStaticField(Build.class, "MANUFACTURER", "Xiaomi");
        Activity permission = Robolectric.buildActivity(ChatPermissionActivity.class, guide).setup().get();
        assertEquals(View.VISIBLE, permission.findViewById(R.id.special_setting).getVisibility());
        assertEquals(4, ((RecyclerView) permission.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        // Each step has its own picture.
        assertFalse(BitmapFactory.decodeResource(permission.getResources(), R.mipmap.miui_1)
                .sameAs(BitmapFactory.decodeResource(permission.getResources(), R.mipmap.miui_2)));
        // The page's first request for a result is the battery-optimization exemption. A RESULT_OK
        // reply swaps the set button for the finish button.
        ShadowActivity.IntentForResult battery = shadowOf(permission).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, battery.intent.getAction());
        shadowOf(permission).receiveResult(battery.intent, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, permission.findViewById(R.id.btn_battery_white_finish).getVisibility());
        assertEquals(View.GONE, permission.findViewById(R.id.btn_battery_white_set).getVisibility());
    }
}
