/*
 * Covers the school QR code screen: which school's code is fetched, the bitmap it draws, and the
 * window brightness it holds while resumed. It also covers the paths for an image that can't be
 * decoded and for a user with no school. NATIVE graphics mode gives real bitmaps, so the decoded
 * image's width can be checked. start keeps the controller so tests can drive pause, stop and
 * destroy.
 */
package com.welnoto.ischool.school;

import android.graphics.drawable.BitmapDrawable;
import android.provider.Settings;
import android.view.View;
import android.widget.ImageView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.model.QRCode;
import com.welnoto.ischool.mvp.module.qrcode.QRCodeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static com.welnoto.ischool.school.Ui.text;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QRCodeTest {
    private ActivityController<QRCodeActivity> controller;
    private QRCodeActivity a;

    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
    }

    private void start() {
        controller = Robolectric.buildActivity(QRCodeActivity.class).setup();
        a = controller.get();
    }

    private boolean codeShown() {
        return ((ImageView) a.findViewById(R.id.qrIv)).getDrawable() != null;
    }

    @Test
    public void showsTheFirstSchoolsCodeAtFullBrightnessUntilPaused() throws Exception {
        // A system brightness of 51 out of 255 is 0.2. That is the value the window goes back to
        // on pause, after being set to 1 while the code is shown.
        Settings.System.putInt(RuntimeEnvironment.getApplication().getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 51);
        Servers.login("13800000001");
        start();
        Servers.await(this::codeShown);
        assertEquals("阳光实验小学附属幼儿园", text(a, R.id.schoolSb));
        assertEquals(240, ((BitmapDrawable) ((ImageView) a.findViewById(R.id.qrIv)).getDrawable()).getBitmap().getWidth());
        assertEquals(1f, a.getWindow().getAttributes().screenBrightness, 0.001);
        controller.pause();
        assertEquals(0.2f, a.getWindow().getAttributes().screenBrightness, 0.001);
        controller.stop().destroy();
    }

    @Test
    public void lastSelectedSchoolWinsAndAnUndecodableCodeShowsTheErrorLayout() throws Exception {
        Servers.login("13800000001");
        // A stored last selected school id of 2 overrides the default first school.
        UserConfig.getCurrentUserInstance().setLastSelectedSchoolId(2);
        start();
        Servers.await(this::codeShown);
        assertEquals("第二中学", text(a, R.id.schoolSb));
        QRCode bad = new QRCode();
        // refreshQRCode is called directly with an image string that does not decode, so the error
        // layout replaces the code layout.
        bad.image = "bm90IGFuIGltYWdl";
        a.refreshQRCode(bad);
        assertEquals(View.VISIBLE, a.findViewById(R.id.qrcodeErrorLayout).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.qrcodeLayout).getVisibility());
        controller.pause().stop().destroy();
    }

    @Test
    public void noSchoolClosesTheScreen() throws Exception {
        // This account has no school, so the screen toasts and finishes instead of showing a code.
        Servers.login("13800000002");
        start();
        Servers.await(a::isFinishing);
        assertEquals("暂无学校", ShadowToast.getTextOfLatestToast());
    }
}
