/*
 * Exercises the child information screen against the stub server: the list of children, the scores
 * screen it opens, renaming through an edit dialog, and replacing the avatar from the album. setUp
 * logs in, builds the activity and waits until row 1 is bound. That way every test starts with at
 * least two children listed.
 */
package com.welnoto.ischool.children;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.ChildInfoActivity;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.view.EditDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChildInfoTest {
    private ChildInfoActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        // FileProvider keeps the first test's cache folder in a static map
        ReflectionHelpers.<java.util.Map<?, ?>>getStaticField(androidx.core.content.FileProvider.class, "sCache").clear();
        activity = Robolectric.buildActivity(ChildInfoActivity.class).setup().get();
        list = activity.findViewById(R.id.recyclerView);
        Servers.await(() -> row(1) != null);
    }

    /**
     * Flattens a view tree into the texts of its TextViews in child order, each followed by "|". A
     * test can then match a whole text such as "王小明|" without also matching a longer text that
     * starts the same. A TextView counts as one text and is not walked further.
     */
    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "|";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /**
     * Returns null while the row isn't laid out, which is what the wait in setUp polls on.
     */
    private View row(int position) {
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private JsonObject child() {
        return Servers.school.find("children", "uid", 3001);
    }

    @Test
    public void listsTheChildrenWithTheirClassesAndOpensTheScores() throws Exception {
        assertTrue(texts(row(0)).contains("王小明|"));
        assertTrue(texts(row(0)).contains("实验小学 三年级一班|"));
        assertTrue(texts(row(1)).contains("王小红|"));
        row(0).findViewById(R.id.btn_child_score).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        ChildScoreActivity scores = Robolectric.buildActivity(ChildScoreActivity.class, intent).setup().get();
        RecyclerView scoreList = scores.findViewById(R.id.recyclerView);
        // Scores load asynchronously; the wait ends when the stub's four entries are listed.
        Servers.await(() -> scoreList.getAdapter().getItemCount() == 4);
        assertFalse(scores.isFinishing());
    }

    @Test
    public void renameTakesTwoToEightChineseCharacters() throws Exception {
        row(0).findViewById(R.id.btn_child_name).performClick();
        EditDialog dialog = (EditDialog) ShadowDialog.getLatestDialog();
        TextView input = ReflectionHelpers.getField(dialog, "editText");
        View ok = ReflectionHelpers.getField(dialog, "positive");
        // Each case pairs a bad name with its expected toast: Latin letters fail the Chinese-only
        // check, and one character fails the 2-to-8 length. The dialog must stay open after each.
        String[][] cases = {{"Tom", "姓名只能是中文"}, {"王", "姓名应为2到8个字"}};
        for (String[] c : cases) {
            input.setText(c[0]);
            ok.performClick();
            assertEquals(c[1], ShadowToast.getTextOfLatestToast());
            assertTrue(dialog.isShowing());
        }
        // Three Chinese characters pass both checks, so the dialog closes once the server accepts
        // the name and the stored userName changes.
        input.setText("王大明");
        ok.performClick();
        Servers.await(() -> !dialog.isShowing());
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        assertEquals("王大明", child().get("userName").getAsString());
    }

    @Test
    public void albumPhotoIsCroppedAndUploadedAsTheAvatar() throws Exception {
        // Storage permission is granted so that choosing the album goes straight to the pick
        // intent.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        row(0).findViewById(R.id.btn_child_avatar).performClick();
        ListView choices = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Item 1 of the choice list is the one that starts the ACTION_PICK intent checked below.
        shadowOf(choices).performItemClick(1);
        Intent album = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, album.getAction());
        File picked = new File(activity.getCacheDir(), "picked.jpg");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // Answering the pick with a file uri makes the screen start a crop intent carrying an
        // EXTRA_OUTPUT uri.
        shadowOf(activity).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(activity).getNextStartedActivity();
        // Writing to that uri leaves a cropped file for the screen to upload once RESULT_OK
        // arrives.
        try (OutputStream out = activity.getContentResolver().openOutputStream(crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(new byte[]{4, 5, 6});
        }
        shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, null);
        Servers.await(() -> "修改成功".equals(ShadowToast.getTextOfLatestToast()));
        // The icon must now point under the stub server's /files/ path, which shows the upload was
        // stored and linked to the child.
        assertTrue(child().get("icon").getAsString().startsWith(Servers.school.base + "/files/"));
    }
}
