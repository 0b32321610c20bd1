/*
 * Robolectric tests of the topic detail screen, using the stub school server and helpers of
 * HonorTestBase. The first test opens topic 1 straight from an intent. It waits for four rows and
 * sees no delete label, then sends a text comment with a picked image. It checks the stored
 * comment and the position and deleted flags in the result intent. The second test, logged in with
 * the second number, seeds a topic for today and opens it from the honor list. It deletes the
 * topic, feeds the detail's result back to the honor screen and waits until the today and
 * this-week lists drop it.
 */
package com.welnoto.ischool.honor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.CircleDetailActivity;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.honor.HonorFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.LocalDate;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

public class CircleDetailTest extends HonorTestBase {
    /**
     * Extra keys are this prefix followed by a name, as in EXTRA + "TOPIC_ID".
     */
    private static final String EXTRA = "com.welnoto.ischool.mvp.config.GlobalConfig.";

    @Test
    public void theTopicShowsItsCommentsAndTakesOneWithAPhoto() throws Exception {
        start("13800000001");
        // The cast to Long makes putExtra take its Serializable overload, so the id is stored as a
        // boxed Long rather than a primitive long extra.
        Intent intent = new Intent(Intent.ACTION_VIEW).putExtra(EXTRA + "TOPIC_ID", (Long) 1L).putExtra(EXTRA + "TOPIC_POS", 2)
                .putExtra(EXTRA + "TOPIC_SHOW_INPUT", true);
        // The intent needs a component, so a throwaway host activity supplies the context for
        // setClass.
        CircleDetailActivity detail = Robolectric.buildActivity(CircleDetailActivity.class, intent.setClass(host(), CircleDetailActivity.class)).setup().get();
        RecyclerView rows = detail.findViewById(R.id.circle_detail_recycler);
        // Topic 1 as seeded shows four rows; the later wait for five proves the new comment was
        // added to the list.
        Servers.await(() -> rows.getAdapter().getItemCount() == 4);
        assertNull(byText(detail.getWindow().getDecorView(), "删除"));
        ((EditText) detail.findViewById(R.id.circle_detail_comment_full)).setText("收到");
        ShadowActivity shadow = shadowOf(detail);
        click(detail.findViewById(R.id.image_chooser));
        // The image chooser starts an activity for result; the test answers that same intent with
        // RESULT_OK and a PNG file uri, as a picker would.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(SendHonorTest.file("c.png", SendHonorTest.PNG)));
        click(detail.findViewById(R.id.circle_detail_btn_send));
        Servers.await(() -> rows.getAdapter().getItemCount() == 5);
        // Index 1: the new comment is stored after the comment topic 1 already has.
        JsonObject comment = school.find("topics", "id", 1).getAsJsonArray("comments").get(1).getAsJsonObject();
        assertEquals("收到", comment.get("content").getAsString());
        assertEquals(1, comment.getAsJsonArray("attaches").size());
        // The default 0 differs from the TOPIC_POS of 2 sent in, so passing proves the detail
        // echoed the position back.
        assertEquals(2, shadow.getResultIntent().getIntExtra("extra_topic_position", 0));
        // The default true means a false here was written explicitly, so the topic was not marked
        // deleted.
        assertFalse(shadow.getResultIntent().getBooleanExtra("extra_topic_deleted", true));
    }

    private Activity host() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void theAuthorDeletesTheTopicAndEveryPeriodDropsItsRow() throws Exception {
        start("13800000002");
        long id = addTopic("好", LocalDate.now());
        HonorActivity honor = Robolectric.buildActivity(HonorActivity.class).setup().get();
        // Fragment 0 is the today page and fragment 1 the this-week page; both are reached by
        // reflection, and topicV2s is each page's live list.
        HonorFragment today = (HonorFragment) ((List<?>) field(honor, "fragments")).get(0);
        List<?> thisWeek = field(((List<?>) field(honor, "fragments")).get(1), "topicV2s");
        RecyclerView list = today.requireView().findViewById(R.id.recyclerView);
        // Both lists must hold the topic first, so their emptying at the end proves a removal and
        // not a load that never happened.
        Servers.await(() -> list.findViewHolderForAdapterPosition(0) != null && thisWeek.size() == 1);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.circle_item_layout).performClick();
        // The row click starts the detail for result; its intent is kept so the result can be
        // routed back to the honor screen.
        Intent open = shadowOf(honor).getNextStartedActivityForResult().intent;
        ActivityController<CircleDetailActivity> shown = Robolectric.buildActivity(CircleDetailActivity.class, open).setup();
        CircleDetailActivity detail = shown.get();
        Servers.await(() -> byText(detail.getWindow().getDecorView(), "删除") != null);
        click(byText(detail.getWindow().getDecorView(), "删除"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Servers.await(detail::isFinishing);
        assertNull(school.find("topics", "id", id));
        // Robolectric does not deliver activity results by itself, so the detail's code and intent
        // are handed to the honor screen here.
        shadowOf(honor).receiveResult(open, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        shown.pause().stop().destroy();
        // A delete seen on one page must also drop the row from the other period page.
        Servers.await(() -> list.getAdapter().getItemCount() == 0 && thisWeek.isEmpty());
    }
}
