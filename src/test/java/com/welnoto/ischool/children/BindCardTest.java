/*
 * Drives the card-binding screens under Robolectric against a fresh stub school server, with a
 * seed parent logged in. Each test builds an activity from an intent and taps its buttons. It
 * answers the camera and scanner intents itself through receiveResult. It then checks the screen,
 * the intents started and the children records stored on the server.
 */
package com.welnoto.ischool.children;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dtr.zxing.activity.CaptureActivity;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.mvp.module.mychild.bincard_scan.BindCardScanActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BDFaceLivenessActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.BindCardTakeActivity;
import com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BindCardTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        // FileProvider keeps the first test's cache folder in a static map
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        // Camera permission is granted up front so the screens start camera intents instead of
        // asking for permission.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private ActivityController<NewBindCardActivity> bindCard(String uid) {
        // The uid travels under the activity's own extra key; 3001 and 3002 are children records
        // on the stub server.
        Intent intent = new Intent().putExtra("com.welnoto.ischool.mvp.module.mychild.bindcard.NewBindCardActivity_UID", uid);
        return Robolectric.buildActivity(NewBindCardActivity.class, intent).setup();
    }

    @Test
    public void faceTakenForTheCardShowsAsCaptured() throws Exception {
        ActivityController<NewBindCardActivity> controller = bindCard("3001");
        NewBindCardActivity activity = controller.get();
        TextView state = activity.findViewById(R.id.stateTv);
        activity.findViewById(R.id.startBtn).performClick();
        Intent takeIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BindCardTakeActivity.class.getName(), takeIntent.getComponent().getClassName());
        // Before any photo, the state label reads 未采集.
        assertEquals("未采集", state.getText().toString());

        BindCardTakeActivity take = Robolectric.buildActivity(BindCardTakeActivity.class, takeIntent).setup().get();
        take.findViewById(R.id.take_btn).performClick();
        Intent camera = shadowOf(take).getNextStartedActivity();
        // Writes to the uri the take screen handed the camera, so the photo file exists when the
        // OK result arrives.
        try (OutputStream out = take.getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{1, 2, 3});
        }
        shadowOf(take).receiveResult(camera, Activity.RESULT_OK, null);
        // Waits until the take screen finishes after handling the OK result.
        Servers.await(take::isFinishing);
        // Cycling the controller through pause, stop, restart, start and resume makes the bind
        // screen run its resume path again. There it has to pick up the capture and show 已采集.
        controller.pause().stop().restart().start().resume();
        Servers.await(() -> state.getText().toString().equals("已采集"));
    }

    @Test
    public void aChildThatNeedsTheLivenessCheckGoesThroughIt() throws Exception {
        NewBindCardActivity activity = bindCard("3002").get();
        // needBio is filled in asynchronously, so the test waits for it to turn true before
        // clicking; a click made earlier would take the other branch.
        Servers.await(() -> ReflectionHelpers.<Boolean>getField(activity, "needBio"));
        activity.findViewById(R.id.startBtn).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(BDFaceLivenessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("活体检测", next.getStringExtra(BindCardTakeActivity.EXTRA_TITLE));
    }

    private BindCardScanActivity scan(long uid) {
        // Supplies each extra the scan screen reads: the uid, school id 601, the child's name and
        // an empty card number.
        Intent intent = new Intent().putExtra("bind_card_scan.uid", uid).putExtra("bind_card_scan.school_id", 601L)
                .putExtra("bind_card_scan.user_name", "王小明").putExtra(BindCardScanActivity.EXTRA_CARD_NUM, "");
        return Robolectric.buildActivity(BindCardScanActivity.class, intent).setup().get();
    }

    @Test
    public void scannedCardNumberIsBoundAndReturned() throws Exception {
        BindCardScanActivity activity = scan(3001);
        activity.findViewById(R.id.scan_btn).performClick();
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        // The "result" extra carries the scanned text; AB12345678 is ten characters, inside the
        // accepted range.
        shadowOf(activity).receiveResult(capture, Activity.RESULT_OK, new Intent().putExtra("result", "AB12345678"));
        activity.findViewById(R.id.bind_btn).performClick();
        Servers.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("AB12345678", shadowOf(activity).getResultIntent().getStringExtra(BindCardScanActivity.EXTRA_CARD_NUM));
        // Checks the server's stored record as well as the intent returned.
        assertEquals("AB12345678", Servers.school.find("children", "uid", 3001).get("cardNum").getAsString());
    }

    @Test
    public void cardNumberMustBeTenToTwelveLettersOrDigitsAndFree() throws Exception {
        // Giving child 3002 this card first makes the number taken, so the later well-formed
        // attempt is refused by the server.
        Servers.school.find("children", "uid", 3002).addProperty("cardNum", "AB12345678");
        BindCardScanActivity activity = scan(3001);
        EditText number = activity.findViewById(R.id.edit_text_num);
        // Nine characters is one below the minimum of ten, so the screen rejects it with a toast.
        number.setText("AB1234567");
        activity.findViewById(R.id.bind_btn).performClick();
        assertEquals("卡号应为10到12位字母或数字", ShadowToast.getTextOfLatestToast());
        number.setText("AB12345678");
        activity.findViewById(R.id.bind_btn).performClick();
        // Waits on the prefix because the server's reason follows it; on failure the activity
        // stays open.
        Servers.await(() -> ShadowToast.getTextOfLatestToast().startsWith("绑定失败"));
        assertEquals("绑定失败：该卡已被其他孩子绑定", ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
    }
}
