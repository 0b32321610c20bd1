/*
 * Tests the scan screen. It starts the capture activity for a result; on success it finishes and
 * starts another activity with a url extra derived from the scanned text. open runs that round
 * trip for one scanned string and returns the url. Addresses on the app's own domain and the
 * loopback address pass through unchanged, while other hosts are wrapped in an API address.
 */
package com.welnoto.ischool.school;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.dtr.zxing.activity.CaptureActivity;
import com.welnoto.ischool.activity.ScanQRCodeActivity;
import com.welnoto.ischool.util.DeployHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScanQRCodeTest {
    private static String open(String scanned) {
        ScanQRCodeActivity a = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // The scanned text is handed back under the result extra, as the capture activity would
        // return it.
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("result", scanned));
        assertTrue(a.isFinishing());
        return shadowOf(a).getNextStartedActivity().getStringExtra("url");
    }

    @Test
    public void ownDomainsOpenDirectlyOtherHostsGoThroughTheApi() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        assertEquals("https://www.campus-app.example/a", open("https://www.campus-app.example/a"));
        assertEquals("http://127.0.0.1/b", open("http://127.0.0.1/b"));
        // This host ends with the app's own domain name but is a different host. It is therefore
        // routed to the API's onQRScaned page, with the whole scanned string, query and fragment
        // included, in the qrstr parameter.
        Uri scanned = Uri.parse(open("https://badcampus-app.example/c?a=1&b=2#top"));
        assertEquals(DeployHelper.getAPI() + "/webview/onQRScaned", scanned.buildUpon().clearQuery().toString());
        assertEquals("https://badcampus-app.example/c?a=1&b=2#top", scanned.getQueryParameter("qrstr"));
    }

    @Test
    public void deniedCameraWarnsAndCloses() {
        ScanQRCodeActivity a = Robolectric.buildActivity(ScanQRCodeActivity.class).setup().get();
        // The camera permission is not granted here. Pressing the first dialog's positive button
        // leads to a warning, and accepting that finishes the activity without the capture screen
        // ever being started.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog warning = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("没有相机权限，请在设置中允许使用相机", shadowOf(warning).getMessage().toString());
        warning.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(a.isFinishing());
        assertNull(shadowOf(a).getNextStartedActivityForResult());
    }
}
