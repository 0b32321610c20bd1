/*
 * Drives the honor-sending screens end to end under Robolectric against the test school server.
 * One helper walks the send screen through picking a student, picking honors, typing text and
 * attaching a file; another presses publish and reads back the topics the server stored. Each
 * activity result is answered in the order the screen starts its pickers, because each
 * getNextStartedActivityForResult call takes the next pending start. Other tests open the honor
 * chooser directly to check preselection, toggling, owner filtering and adding an honor, and one
 * stops the server to check the failure path.
 */
package com.welnoto.ischool.honor;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.ChooseHonorActivity;
import com.welnoto.ischool.activity.ManageHonorActivity;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.model.Honor;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SendHonorTest extends HonorTestBase {
    /**
     * Bytes of a PNG image, written to a cache file by file() so the photo picker result carries
     * real image content to upload.
     */
    static final byte[] PNG = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==");

    /**
     * Builds an Honor with only its id and content set; content in the form type:name, such as
     * 表扬:守纪之星, is what the send screen turns into topic text.
     */
    static Honor honor(long id, String content) {
        Honor honor = new Honor();
        honor.id = id;
        honor.content = content;
        return honor;
    }

    /**
     * Writes the bytes into the app's cache directory under the given name, replacing any earlier
     * file of that name, and returns a file Uri that a picker result can carry back to the screen.
     */
    static Uri file(String name, byte[] content) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        Files.write(file.toPath(), content);
        return Uri.fromFile(file);
    }

    /** The screen with student 3101 and the honors chosen, the text typed and one attachment picked. */
    private SendHonorActivity ready(int attachButton, Uri attach, Honor... honors) {
        // setup() runs create, start and resume, so the screen's views exist before the first
        // click.
        SendHonorActivity activity = Robolectric.buildActivity(SendHonorActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(activity);
        click(activity.findViewById(R.id.send_honor_person_layout));
        // Answers the person picker with code 100 and one student, 张小明 with id 3101; that id is
        // what later appears as each topic's award field.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, 100, new Intent()
                .putExtra("extra_student_name", "张小明").putExtra("extra_student_ids", new ArrayList<>(Arrays.asList(3101L))));
        // Receiving the student makes the screen open the honor chooser by itself, so the next
        // pending start must be ChooseHonorActivity before its result is sent back.
        Intent chooseHonor = shadow.getNextStartedActivityForResult().intent;
        assertEquals(ChooseHonorActivity.class.getName(), chooseHonor.getComponent().getClassName());
        shadow.receiveResult(chooseHonor, 100, new Intent().putExtra("result_honor_list", new ArrayList<>(Arrays.asList(honors))));
        ((EditText) activity.findViewById(R.id.send_topic_edit)).setText("继续加油");
        // The attach button decides the kind of file, send_topic_pics for a photo and
        // send_topic_video for a video, and its picker is answered with RESULT_OK and the file Uri
        // as data.
        click(activity.findViewById(attachButton));
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(attach));
        return activity;
    }

    /**
     * Presses the publish button, waits for the screen to finish and checks it reported RESULT_OK,
     * then reads back every stored topic whose id is above 1.
     */
    private List<JsonObject> sent(SendHonorActivity activity) throws Exception {
        byText(activity.getWindow().getDecorView(), "发布").performClick();
        Servers.await(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        List<JsonObject> topics = new ArrayList<>();
        for (JsonElement topic : school.table("topics")) {
            if (topic.getAsJsonObject().get("id").getAsLong() > 1) {
                topics.add(topic.getAsJsonObject());
            }
        }
        // Sorting by honorId makes index 0 the lower id whatever order the uploads landed in; with
        // honors 1 and 3, topics.get(1) is honor 3.
        topics.sort(java.util.Comparator.comparingLong(t -> t.get("honorId").getAsLong()));
        return topics;
    }

    @Test
    public void eachChosenHonorBecomesATopicWithTheTextAndPhoto() throws Exception {
        start("13800000002");
        SendHonorActivity activity = ready(R.id.send_topic_pics, file("a.png", PNG), honor(1, "表扬:守纪之星"), honor(3, "待改进:上课讲话"));
        List<JsonObject> topics = sent(activity);
        assertEquals(2, topics.size());
        // The part before the colon picks the wording and the part after it is quoted: 表扬:守纪之星
        // gives 获得表扬"守纪之星"! and 待改进:上课讲话 gives 需要改进"上课讲话"!, each followed by four spaces and the
        // typed text.
        assertEquals("获得表扬\"守纪之星\"!    继续加油", topics.get(0).get("content").getAsString());
        assertEquals("需要改进\"上课讲话\"!    继续加油", topics.get(1).get("content").getAsString());
        assertEquals("3101", topics.get(1).get("award").getAsString());
        assertEquals(3, topics.get(1).get("honorId").getAsLong());
        // Only the first topic's attachment is checked; the PNG picked through send_topic_pics is
        // stored with type image.
        assertEquals("image", topics.get(0).getAsJsonArray("attaches").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void aLargeVideoIsCompressedBeforeItIsSent() throws Exception {
        start("13800000002");
        // 4 << 20 is 4194304 bytes, all zero except the MP4 ftyp box tag copied to offsets 4 to 7,
        // where an MP4 file names its first box.
        byte[] video = new byte[4 << 20];
        System.arraycopy("ftyp".getBytes(), 0, video, 4, 4);
        SendHonorActivity activity = ready(R.id.send_topic_video, file("v.mp4", video), honor(2, "表扬:学习之星"));
        List<JsonObject> topics = sent(activity);
        // The toast shows the compression step ran before the upload, and the stored attachment is
        // typed video.
        assertTrue(ShadowToast.showedToast("视频压缩成功，正在上传"));
        assertEquals("video", topics.get(0).getAsJsonArray("attaches").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void honorsAreToggledByIdAndReturnedWithTheirTypeLabel() throws Exception {
        start("13800000002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Preselects id 2 by passing a list holding an Honor with only its id set.
        ChooseHonorActivity.startSelectHonor(host, new ArrayList<>(Arrays.asList(honor(2, null))), 4352);
        // The chooser is built from the intent the host actually started, so it sees the same
        // extras a real launch would.
        ChooseHonorActivity activity = Robolectric.buildActivity(ChooseHonorActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.honor_recycler);
        // Waits until the server's three honors are loaded and position 2 has a bound view holder,
        // so all three rows can be read and clicked.
        Servers.await(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        // Id 2 sits at position 1, and its choose flag is already visible before any click.
        assertEquals(android.view.View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.choose_flag).getVisibility());
        grid.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Clicking position 0 adds it and clicking the preselected position 1 removes it, so one
        // honor is left.
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        activity.findViewById(R.id.confirm_button).performClick();
        assertEquals(100, shadowOf(activity).getResultCode());
        List<Honor> honors = (List<Honor>) shadowOf(activity).getResultIntent().getSerializableExtra("result_honor_list");
        assertEquals(1, honors.size());
        // The returned content carries its type label in front of the name, as 表扬:守纪之星.
        assertEquals("表扬:守纪之星", honors.get(0).content);
    }

    @Test
    public void aFailedUploadClosesTheLoadingAndTheScreenStays() throws Exception {
        start("13800000002");
        SendHonorActivity activity = ready(R.id.send_topic_pics, file("a.png", PNG), honor(1, "表扬:守纪之星"));
        // Stopping the school server before publishing makes the file upload fail.
        school.stop();
        byText(activity.getWindow().getDecorView(), "发布").performClick();
        // String.valueOf turns a missing toast into "null", so the wait keeps polling instead of
        // throwing before the first toast appears.
        Servers.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("上传文件失败"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void aSingleHonorIdIsMarkedChosen() throws Exception {
        start("13800000002");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // This overload takes a single honor id instead of a list, and the outcome must match the
        // list version: only position 1 is flagged.
        ChooseHonorActivity.startSelectHonor(host, 2L, 4352);
        ChooseHonorActivity activity = Robolectric.buildActivity(ChooseHonorActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        RecyclerView grid = activity.findViewById(R.id.honor_recycler);
        Servers.await(() -> grid.getAdapter().getItemCount() == 3 && grid.findViewHolderForAdapterPosition(2) != null);
        assertEquals(android.view.View.VISIBLE, grid.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.choose_flag).getVisibility());
        assertEquals(android.view.View.GONE, grid.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.choose_flag).getVisibility());
    }

    @Test
    public void ownerSpinnerFiltersAndAnAddedHonorShowsInItsType() throws Exception {
        start("13800000002");
        // Built with no intent, so nothing is preselected.
        ChooseHonorActivity activity = Robolectric.buildActivity(ChooseHonorActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.honor_recycler);
        Servers.await(() -> grid.getAdapter().getItemCount() == 3);
        ((AdapterView.OnItemClickListener) field(activity.findViewById(R.id.spinner_honor_owner), "listener")).onItemClick(null, null, 2, 2);
        Servers.await(() -> grid.getAdapter().getItemCount() == 1);

        // The 管理 button opens ManageHonorActivity for a result; its intent is reused both to build
        // that screen and later to deliver the answer.
        byText(activity.getWindow().getDecorView(), "管理").performClick();
        Intent manage = shadowOf(activity).getNextStartedActivityForResult().intent;
        ManageHonorActivity add = Robolectric.buildActivity(ManageHonorActivity.class, manage).setup().get();
        ((EditText) add.findViewById(R.id.manage_honor_name)).setText("讲卫生");
        ((Spinner) add.findViewById(R.id.manage_honor_type)).setSelection(1);
        // Saves the name 讲卫生 with type position 1; the screen finishes once the server answers.
        add.findViewById(R.id.manage_honor_save).performClick();
        Servers.await(add::isFinishing);
        // Runs main-looper work posted within the next second, so the save screen's result code
        // and intent are set before they are read.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        shadowOf(activity).receiveResult(manage, shadowOf(add).getResultCode(), shadowOf(add).getResultIntent());
        // After the result the type spinner shows 待改进, the type chosen for the new honor, and the
        // filtered grid grows from one honor to two.
        assertEquals("待改进", ((TextView) activity.findViewById(R.id.spinner_honor_type)).getText().toString());
        Servers.await(() -> grid.getAdapter().getItemCount() == 2);
    }
}
