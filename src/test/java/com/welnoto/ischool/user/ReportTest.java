/*
 * Robolectric tests of the report screen. Each test opens ReportActivity through the helper below,
 * ticks reason check boxes and presses the report button. It then checks the "reports" array in
 * the school server's JSON state and the latest toast. setUp starts the school server and logs in
 * before every test.
 */
package com.welnoto.ischool.user;

import android.app.Activity;
import android.content.Intent;
import android.widget.CheckBox;

import com.google.gson.JsonArray;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.mvp.module.report.ReportActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ReportTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    /**
     * ReportActivity.Companion.start only issues an intent from the plain host activity. The
     * host's shadow records that intent and getNextStartedActivity takes it. Building
     * ReportActivity from it gives the screen the extras the companion wrote, such as the target
     * id 42 that the first test expects back as "targetId".
     */
    private static Activity start(long id) {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ReportActivity.Companion.start(host, id);
        Intent intent = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(ReportActivity.class, intent).setup().get();
    }

    @Test
    public void checkedReasonsAreSentInOrderAndSuccessCloses() throws Exception {
        // Box 1 is ticked and then unticked, so only boxes 6 and 2 stay checked. The expected
        // content has exactly two comma-joined reasons in a fixed order, even though box 6 was
        // ticked before box 2.
        Activity activity = start(42);
        ((CheckBox) activity.findViewById(R.id.reason_6_cb)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.reason_1_cb)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.reason_1_cb)).setChecked(false);
        ((CheckBox) activity.findViewById(R.id.reason_2_cb)).setChecked(true);
        activity.findViewById(R.id.reportBtn).performClick();
        // Success is seen as the screen finishing, so the server state and the toast are read only
        // after that.
        Servers.await(activity::isFinishing);
        JsonArray reports = Servers.school.state.getAsJsonArray("reports");
        assertEquals("诈骗,其他", reports.get(0).getAsJsonObject().get("content").getAsString());
        assertEquals(42, reports.get(0).getAsJsonObject().get("targetId").getAsLong());
        assertEquals("举报成功", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noReasonWarnsAndARefusalShowsTheServersMessage() throws Exception {
        Activity activity = start(42);
        activity.findViewById(R.id.reportBtn).performClick();
        // Runs the tasks queued on the main looper, so a toast posted by the click is shown before
        // it is read.
        ShadowLooper.idleMainLooper();
        assertEquals("请选择举报原因", ShadowToast.getTextOfLatestToast());

        ((CheckBox) activity.findViewById(R.id.reason_3_cb)).setChecked(true);
        // A first report with reason 3 for target 42 finishes the screen. That finish is what
        // makes the second report, from a fresh screen for the same target, a duplicate.
        activity.findViewById(R.id.reportBtn).performClick();
        Servers.await(activity::isFinishing);
        Activity again = start(42);
        ((CheckBox) again.findViewById(R.id.reason_4_cb)).setChecked(true);
        again.findViewById(R.id.reportBtn).performClick();
        // On refusal the toast joins a fixed prefix with the server's message, and the screen must
        // stay open.
        Servers.await(() -> "举报失败: 您已举报过该内容".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(again.isFinishing());
    }
}
