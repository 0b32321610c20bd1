/*
 * Tests of the user-info screen against the server's record for uid 1001, kept in `user`. They
 * cover the row texts, the gender pick, the camera-and-crop avatar upload, the name edit through
 * EditNameActivity, the phone result and sign-out. row, click and clickSave are package-level
 * static helpers that other tests in this package also use. tearDown clears the flavour property
 * that one test sets.
 */
package com.welnoto.ischool.user;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.UserInfoActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.config.AppConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.mvp.module.login.NewLoginActivity;
import com.welnoto.ischool.mvp.module.userinfo.EditNameActivity;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.stub.school.SchoolServer;
import com.welnoto.ischool.view.CompositeButtonView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserInfoActivityTest {
    /**
     * Returned by startSchool's server in setUp. Tests read "gender", "icon" and "userName" from
     * it after requests instead of fetching the record again.
     */
    private JsonObject user;

    @Before
    public void setUp() throws Exception {
        user = Servers.startSchool().userByUid(1001);
        Servers.login("13800000001");
    }

    /** Lets ButterKnife's click debouncer re-enable clicks before the next test. */
    @After
    public void tearDown() throws Exception {
        ShadowLooper.idleMainLooper();
        System.clearProperty("deploy.flavor");
    }

    static String row(Activity activity, int id) {
        // The value text is taken as child 1 of the CompositeButtonView. This cast throws if the
        // row's children are laid out differently.
        return ((TextView) ((CompositeButtonView) activity.findViewById(id)).getChildAt(1)).getText().toString();
    }

    @Test
    public void rowsShowTheUserAndAGenderPickIsSaved() throws Exception {
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        assertEquals("王芳", row(activity, R.id.btn_user_name));
        assertEquals("写点什么吧...", row(activity, R.id.btn_user_sign));
        // The phone row masks the middle four digits: 13800000001 is shown as 138****0001.
        assertEquals("138****0001", row(activity, R.id.btn_user_phone));
        assertEquals("女", row(activity, R.id.btn_user_gender));

        activity.findViewById(R.id.btn_user_gender).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picks list position 2 of the gender dialog. The wait expects the server's gender to
        // become 1 and the row to read 男, and the cached current user must match afterwards.
        list.performItemClick(null, 2, 2);
        Servers.await(() -> user.get("gender").getAsInt() == 1 && "男".equals(row(activity, R.id.btn_user_gender)));
        assertEquals(1, AppService.getInstance().getCurrentUser().gender);
    }

    @Test
    public void aCroppedPhotoBecomesTheAvatarEverywhere() throws Exception {
        // With the camera permission granted, choosing item 0 goes straight to the capture intent
        // instead of asking for the permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_user_avatar).performClick();
        ((ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list)).performItemClick(null, 0, 0);
        Intent camera = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A camera result with null data is enough for the screen to start the crop step for a
        // result. The crop intent's EXTRA_OUTPUT names the file that the crop result should
        // contain.
        shadowOf(activity).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
        Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // No cropper runs here, so the test writes three bytes to cacheDir/photos/<last path
        // segment of the output>. FileOutputStream creates no folders, so the photos folder must
        // already exist.
        try (FileOutputStream out = new FileOutputStream(new File(new File(activity.getCacheDir(), "photos"), output.getLastPathSegment()))) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        // The new icon is expected to start with "/files/" on the server. The same value must then
        // reach the cached current user and the local user table, read through savedIcon.
        Servers.await(() -> user.get("icon").getAsString().startsWith("/files/"));
        String icon = user.get("icon").getAsString();
        Servers.await(() -> icon.equals(AppService.getInstance().getCurrentUser().icon));
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        Servers.await(() -> icon.equals(savedIcon()));
    }

    @Test
    public void aNameFromEditNameStaysAndAPhoneResultIsKept() throws Exception {
        ActivityController<UserInfoActivity> controller = Robolectric.buildActivity(UserInfoActivity.class).setup();
        UserInfoActivity activity = controller.get();
        activity.findViewById(R.id.btn_user_name).performClick();
        Intent edit = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The name row starts EditNameActivity for a result, with the current name as the "name"
        // extra.
        assertEquals("王芳", edit.getStringExtra("name"));
        EditNameActivity editName = Robolectric.buildActivity(EditNameActivity.class, edit).setup().get();
        EditText field = editName.findViewById(R.id.edit_text);
        field.setText("Wang");
        clickSave(editName);
        // A Latin name is refused with a toast and the editor stays open. The Chinese name below
        // is saved to the server and then closes the editor.
        assertEquals("姓名只能是中文", ShadowToast.getTextOfLatestToast());
        field.setText("王小芳");
        clickSave(editName);
        Servers.await(editName::isFinishing);
        assertEquals("王小芳", user.get("userName").getAsString());

        // The editor's result intent is handed back between pause and resume, the way an activity
        // gets results. The row must show the new name after resume.
        controller.pause();
        shadowOf(activity).receiveResult(edit, Activity.RESULT_OK, shadowOf(editName).getResultIntent());
        controller.resume();
        assertEquals("王小芳", row(activity, R.id.btn_user_name));

        System.setProperty("deploy.flavor", "cmhschool");
        // With the cmhschool flavour the phone row starts nothing. The looper is idled between the
        // two clicks for the same reason tearDown does it.
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_user_phone).performClick();
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
        System.clearProperty("deploy.flavor");
        ShadowLooper.idleMainLooper();
        activity.findViewById(R.id.btn_user_phone).performClick();
        Intent phone = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("13800000001", phone.getStringExtra("phone"));
        // A returned "phone" extra of 13900001234 must show masked as 139****1234 and become the
        // last login user name.
        shadowOf(activity).receiveResult(phone, Activity.RESULT_OK, new Intent().putExtra("phone", "13900001234"));
        assertEquals("139****1234", row(activity, R.id.btn_user_phone));
        assertEquals("13900001234", AppConfig.getInstance().getLastLoginUserName());
    }

    private static String savedIcon() {
        // Queries the current user's database for uid 1001 and closes the cursor through
        // try-with-resources. It returns null when no such row exists.
        try (Cursor cursor = UserDbService.getCurrentUserInstance().getReadableDatabase()
                .rawQuery("SELECT icon FROM user WHERE uid = ?", new String[]{"1001"})) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** Clicks the view showing that text (e.g. a title bar button). */
    static void click(View view, String text) {
        // Walks the view tree depth-first and clicks every TextView whose text matches exactly,
        // Buttons included. It does not stop at the first match, so duplicates are all clicked.
        // Other leaf views are ignored.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            view.performClick();
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                click(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    static void clickSave(Activity activity) {
        // 保存 is the text of the title bar's save button.
        click(activity.findViewById(R.id.titleBar), "保存");
    }

    @Test
    public void signOutLogsOutBeforeResettingThenOpensLoginAndBroadcasts() throws Exception {
        List<Intent> broadcasts = new ArrayList<>();
        // Counts broadcasts for the HomeActivity logout action string through BroadcastUtil's
        // receiver registration. Exactly one must arrive.
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("com.welnoto.ischool.mvp.module.home.HomeActivity.LOGOUT_ACTION"));
        // Kept so the test can assert that sign-out replaces the AppService instance, leaving a
        // new one with no current user.
        AppService before = AppService.getInstance();
        UserInfoActivity activity = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
        activity.findViewById(R.id.btn_setting_signout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();

        assertNotSame(before, AppService.getInstance());
        assertNull(AppService.getInstance().getCurrentUser());
        assertEquals("", AppConfig.getInstance().getLastLoginUserPwd());
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(NewLoginActivity.class.getName(), login.getComponent().getClassName());
        // The default passed is true, so the assert fails both when IS_FIRST_IN is true and when
        // it is missing.
        assertFalse(login.getBooleanExtra(NewLoginActivity.IS_FIRST_IN, true));
        assertEquals(1, broadcasts.size());
        assertTrue(activity.isFinishing());
        // Reads the server's private "sessions" map by reflection. Sign-out must end with the map
        // empty. An IllegalAccessException is rethrown as an AssertionError, so it fails the test.
        Field sessions = SchoolServer.class.getDeclaredField("sessions");
        sessions.setAccessible(true);
        Servers.await(() -> {
            try {
                return ((Map<?, ?>) sessions.get(Servers.school)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
    }
}
