/*
 * Tests of the settings screen: the version and record rows, the notification toggles, the help
 * page, the version check, the SMS setting and sign-out. The build flavour comes from the
 * "deploy.flavor" system property, which a test sets before building an activity and tearDown
 * clears. Expected URLs start with the "deploy.api" property. row() comes from
 * UserInfoActivityTest and reads the value text of a CompositeButtonView row.
 */
package com.welnoto.ischool.user;

import android.app.AlertDialog;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.CheckBox;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.SettingActivity;
import com.welnoto.ischool.activity.SmsSettingActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.util.NotificationUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;


import static com.welnoto.ischool.user.UserInfoActivityTest.row;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    @After
    public void tearDown() throws Exception {
        // Runs main-looper tasks left over from the last clicks and clears the flavour, so the
        // next test starts with the default build.
        ShadowLooper.idleMainLooper();
        System.clearProperty("deploy.flavor");
    }

    @Test
    public void showsVersionRecordAndChannelAndOpensTheWebPages() {
        // The controller is kept so the test can drive pause and resume later.
        ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity activity = controller.get();
        assertEquals("V1.0.0", row(activity, R.id.btn_setting_version));
        assertEquals("蜀ICP备17041678号-6A", row(activity, R.id.btn_setting_record));
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_setting_sound)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkBox_setting_shock)).isChecked());

        // Tapping the vibration box opens the system settings page for the app's notification
        // channel, with the channel id asserted below, instead of just toggling.
        activity.findViewById(R.id.checkBox_setting_shock).performClick();
        Intent channel = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS, channel.getAction());
        assertEquals("com.hkyc.shouxinparent.ischool.service", channel.getStringExtra(Settings.EXTRA_CHANNEL_ID));
        // Vibration is switched off on the channel itself. After pause and resume the box must
        // read unchecked, so the screen reads the channel state again when it resumes.
        NotificationUtil.getNotificationChannel().enableVibration(false);
        controller.pause().resume();
        assertFalse(((CheckBox) activity.findViewById(R.id.checkBox_setting_shock)).isChecked());
        ShadowLooper.idleMainLooper();

        activity.findViewById(R.id.btn_setting_help).performClick();
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        // The help row opens WebViewActivity with a "url" extra built from the deploy.api property
        // plus a fixed path, and a "title" extra.
        assertEquals(System.getProperty("deploy.api") + "/deploy/html/help", web.getStringExtra("url"));
        assertEquals("帮助", web.getStringExtra("title"));
    }

    @Test
    public void theRecordAndSignOutFollowTheBuild() throws Exception {
        // Each activity is built after its flavour is set. With "teacher" the record differs from
        // the default and sign-out is visible. With "cmhschool" the record row is empty and
        // sign-out is gone.
        System.setProperty("deploy.flavor", "teacher");
        SettingActivity teacher = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("蜀ICP备17041678号-7A", row(teacher, R.id.btn_setting_record));
        assertEquals(View.VISIBLE, teacher.findViewById(R.id.btn_setting_signout).getVisibility());
        System.setProperty("deploy.flavor", "cmhschool");
        SettingActivity cmh = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals("", row(cmh, R.id.btn_setting_record));
        assertEquals(View.GONE, cmh.findViewById(R.id.btn_setting_signout).getVisibility());
    }

    @Test
    public void theVersionRowChecksTheServersLatestVersion() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_setting_version).performClick();
        // With the server's version unchanged, the check gives the up-to-date toast. Raising the
        // server's versionName to 1.0.10, against the installed V1.0.0, must instead show a dialog
        // whose message is that version with a V prefix.
        Servers.await(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        Servers.school.state.getAsJsonObject("appVersion").addProperty("versionName", "1.0.10");
        activity.findViewById(R.id.btn_setting_version).performClick();
        Servers.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("V1.0.10", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Pressing the dialog's positive button is expected to start an intent whose data is
        // deploy.api plus "/deploy/download".
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent download = shadowOf(activity).getNextStartedActivity();
        assertEquals(System.getProperty("deploy.api") + "/deploy/download", download.getDataString());
    }

    @Test
    public void smsSettingIsSavedAndSignOutReturnsToLogin() throws Exception {
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        activity.findViewById(R.id.btn_setting_sms).performClick();
        Intent sms = shadowOf(activity).getNextStartedActivity();
        // SmsSettingActivity is built from the intent the SMS row started, so it gets whatever
        // extras the settings screen passed.
        SmsSettingActivity smsSetting = Robolectric.buildActivity(SmsSettingActivity.class, sms).setup().get();
        CheckBox box = smsSetting.findViewById(R.id.checkBox_setting_sms);
        assertFalse(box.isChecked());
        box.performClick();
        // The server's record for uid 1001 has no "smsNotify" key before the tap, so the test
        // waits for the key to appear and then checks that it is true.
        Servers.await(() -> Servers.school.userByUid(1001).has("smsNotify"));
        assertTrue(Servers.school.userByUid(1001).get("smsNotify").getAsBoolean());

        activity.findViewById(R.id.btn_setting_signout).performClick();
        // Sign-out asks for confirmation first. Only the positive button starts the login screen
        // and finishes the settings screen.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
