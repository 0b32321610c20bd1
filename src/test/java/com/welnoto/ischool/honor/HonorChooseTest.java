/*
 * Robolectric tests of the student chooser and the group editor for class 101. A FragmentActivity
 * host starts each screen for result; the intent it started is taken from its shadow and built
 * into the real activity. check waits for a list to reach a row count and clicks check boxes by
 * position. tab and field reach private fragment lists by reflection, and tapLetter touches the
 * side bar at a letter's middle. The tests cover the order of returned ids, pinyin search,
 * select-all, side-bar jumps, a preselection cleared before a search, a chooser destroyed while
 * its lists load, and the create, edit and delete cycle of a group.
 */
package com.welnoto.ischool.honor;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.model.HonorGroup;
import com.welnoto.ischool.mvp.module.honor.HonorChooseStudentActivity;
import com.welnoto.ischool.mvp.module.honor.HonorGroupEditActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Method;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

public class HonorChooseTest extends HonorTestBase {
    /**
     * Built as a field initializer, so each test gets a fresh host before start runs.
     */
    private final FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();

    /**
     * Logs in with the second number first, then starts the chooser with request code 4096 for
     * class 101 and the given preselected students and groups.
     */
    private HonorChooseStudentActivity choose(List<Long> students, List<Long> groups) throws Exception {
        start("13800000002");
        HonorChooseStudentActivity.Companion.startChoose(host, 4096, 101, students, groups);
        return Robolectric.buildActivity(HonorChooseStudentActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    /**
     * Index 0 is the student tab and index 1 the group tab.
     */
    private static Fragment tab(Activity activity, int index) throws Exception {
        return (Fragment) ((List<?>) field(activity, "fragments")).get(index);
    }

    /** Waits for the rows, then clicks the check box of each given row. */
    private static void check(View root, int list, int count, int... rows) throws Exception {
        RecyclerView recycler = root.findViewById(list);
        // Waiting for the first row's holder as well as the count, since
        // findViewHolderForAdapterPosition returns null until rows are laid out.
        Servers.await(() -> recycler.getAdapter().getItemCount() == count && recycler.findViewHolderForAdapterPosition(0) != null);
        for (int row : rows) {
            View item = recycler.findViewHolderForAdapterPosition(row).itemView;
            // Group rows and contact rows use different check box ids, so the list id picks which
            // to click.
            item.findViewById(list == R.id.group_list_recycler ? R.id.item_group_select : R.id.item_contact_select).performClick();
        }
    }

    @Test
    public void chosenStudentsComeBackInUidOrder() throws Exception {
        // 3102 is preselected and row 2 adds the other; both ids come back ascending, 3101 then
        // 3102, with the names in that same order.
        HonorChooseStudentActivity activity = choose(Collections.singletonList(3102L), null);
        View students = tab(activity, 0).requireView();
        check(students, R.id.contact_list_recycler, 3, 2);
        students.findViewById(R.id.next_btn).performClick();
        ShadowActivity result = shadowOf(activity);
        // The chooser answers with code 100 rather than RESULT_OK.
        assertEquals(100, result.getResultCode());
        assertEquals("张小明、李小红", result.getResultIntent().getStringExtra("extra_student_name"));
        assertEquals(Arrays.asList(3101L, 3102L), result.getResultIntent().getSerializableExtra("extra_student_ids"));
    }

    @Test
    public void pinyinFilterAndSelectAllActOnTheShownStudents() throws Exception {
        HonorChooseStudentActivity activity = choose(Collections.emptyList(), null);
        View students = tab(activity, 0).requireView();
        // Passing no rows only waits for the three students of class 101 to load.
        check(students, R.id.contact_list_recycler, 3);
        assertArrayEquals(new String[]{"#", "L", "W", "Z"}, field(students.findViewById(R.id.contact_list_sideBar), "items"));
        // With no one chosen the next button starts disabled.
        assertFalse(students.findViewById(R.id.next_btn).isEnabled());
        ((EditText) activity.findViewById(R.id.student_search_edit)).setText("xiao");
        // The pinyin search "xiao" leaves two rows, and select-all then picks only those two, 3101
        // and 3102, not the hidden third student.
        check(students, R.id.contact_list_recycler, 2);
        students.findViewById(R.id.select_all).performClick();
        students.findViewById(R.id.next_btn).performClick();
        assertEquals(Arrays.asList(3101L, 3102L), shadowOf(activity).getResultIntent().getSerializableExtra("extra_student_ids"));
    }

    /** Twelve more students in class 101: two of initial C, then ten of Y. */
    private void addStudents() throws Exception {
        // Three seeded students plus these twelve give the fifteen rows the side-bar tests wait
        // for.
        start("13800000002");
        for (String name : "陈思远 蔡明 杨一 杨二 杨三 杨四 杨五 杨六 杨七 杨八 杨九 杨十".split(" ")) {
            JsonObject child = new JsonObject();
            child.addProperty("uid", school.newId());
            child.addProperty("userName", name);
            child.addProperty("icon", "");
            child.addProperty("gid", 101);
            school.table("children").add(child);
        }
    }

    /** Taps that letter of the side bar and returns the name on top of the list. */
    private static String tapLetter(View root, String letter) throws Exception {
        View bar = root.findViewById(R.id.contact_list_sideBar);
        String[] letters = field(bar, "items");
        // The touch lands in the middle of the letter's slot: with four letters on a 400-pixel
        // bar, index 1 gives 400 × 1.5 / 4 = 150.
        float y = bar.getHeight() * (Arrays.asList(letters).indexOf(letter) + 0.5f) / letters.length;
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        // Runs the queued scroll so the first child below is the row the letter jumped to.
        ShadowLooper.idleMainLooper();
        RecyclerView list = root.findViewById(R.id.contact_list_recycler);
        // Child 0 is the topmost laid-out row, which is the first one shown after the jump.
        return ((TextView) list.getChildAt(0).findViewById(R.id.item_contact_name)).getText().toString();
    }

    @Test
    public void aLetterOfTheSideBarPutsItsFirstStudentOnTop() throws Exception {
        addStudents();
        // choose is not used here because it calls start again, which would start the school
        // server anew after the students were added.
        HonorChooseStudentActivity.Companion.startChoose(host, 4096, 101, Collections.emptyList(), null);
        HonorChooseStudentActivity activity = Robolectric.buildActivity(HonorChooseStudentActivity.class,
                shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        View students = tab(activity, 0).requireView();
        check(students, R.id.contact_list_recycler, 15);
        // Of the two C students, 陈思远 is expected first on top.
        assertEquals("陈思远", tapLetter(students, "C"));
    }

    @Test
    public void aLetterOfTheSideBarPutsItsFirstShownContactOnTopOfASearchedList() throws Exception {
        addStudents();
        // The group editor reuses the contact list, search box and side bar of the chooser.
        HonorGroupEditActivity edit = edit("第二组", null);
        View root = edit.getWindow().getDecorView();
        check(root, R.id.contact_list_recycler, 15);
        ((EditText) edit.findViewById(R.id.student_search_edit)).setText("yang");
        check(root, R.id.contact_list_recycler, 10);
        // In the filtered list of ten 杨 rows, Y must bring the first shown one, 杨一, to the top.
        assertEquals("杨一", tapLetter(root, "Y"));
    }

    @Test
    public void anUncheckedPreselectedStudentStaysUncheckedWhenTheSearchChanges() throws Exception {
        HonorChooseStudentActivity activity = choose(Collections.singletonList(3102L), null);
        View students = tab(activity, 0).requireView();
        // Clicking row 0 unchecks the preselected student.
        check(students, R.id.contact_list_recycler, 3, 0);
        ((EditText) activity.findViewById(R.id.student_search_edit)).setText("li");
        check(students, R.id.contact_list_recycler, 1);
        // Next stays disabled after the search rebuilds the rows, so the search did not check the
        // cleared preselection again.
        assertFalse(students.findViewById(R.id.next_btn).isEnabled());
    }

    @Test
    public void listsAnsweredAfterTheChooserIsGoneAreDropped() throws Exception {
        start("13800000002");
        // The chooser is built and destroyed while this thread holds the server object's lock, so
        // any server work that locks the same object waits until the chooser is gone.
        synchronized (school) {
            HonorChooseStudentActivity.Companion.startChoose(host, 4096, 101, Collections.emptyList(), Collections.emptyList());
            Robolectric.buildActivity(HonorChooseStudentActivity.class, shadowOf(host).getNextStartedActivityForResult().intent)
                    .setup().pause().stop().destroy();
        }
        // The late answers arrive during this idle; the test passes as long as handling them after
        // destruction throws nothing.
        Servers.idle(500);
    }

    @Test
    public void aChosenGroupComesBackWithItsMembers() throws Exception {
        HonorChooseStudentActivity activity = choose(Collections.emptyList(), Collections.emptyList());
        View groups = tab(activity, 1).requireView();
        // Two groups are listed, and row 0 is checked.
        check(groups, R.id.group_list_recycler, 2, 0);
        groups.findViewById(R.id.next_btn).performClick();
        Intent result = shadowOf(activity).getResultIntent();
        // Group members' names are joined with a comma, where the student tab joins with "、".
        assertEquals("张小明,李小红", result.getStringExtra("extra_student_name"));
        assertEquals(Collections.singletonList(1L), result.getSerializableExtra("extra_group_ids"));
        assertEquals(Arrays.asList(3101L, 3102L), result.getSerializableExtra("extra_student_ids"));
    }

    /**
     * The disabled ids become a set, empty when none are given.
     */
    private HonorGroupEditActivity edit(String name, HonorGroup group, Long... disabled) {
        HonorGroupEditActivity.Companion.start(host, 101, name, group, new HashSet<>(Arrays.asList(disabled)));
        return Robolectric.buildActivity(HonorGroupEditActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aGroupIsCreatedWithTheFreeStudentsThenEditedThenDeleted() throws Exception {
        HonorChooseStudentActivity activity = choose(Collections.emptyList(), Collections.emptyList());
        // 3101 and 3102 are disabled, so select-all picks only the one free student, and the save
        // label counts 1.
        HonorGroupEditActivity create = edit("第二组", null, 3101L, 3102L);
        check(create.getWindow().getDecorView(), R.id.contact_list_recycler, 3);
        create.findViewById(R.id.select_all).performClick();
        assertEquals("保存（已选择1人）", ((TextView) create.findViewById(R.id.next_text)).getText().toString());
        create.findViewById(R.id.next_btn).performClick();
        Servers.await(create::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        // The editor was started from the host, not the tab, so the tab is told directly to reload
        // its groups.
        tab(activity, 1).onActivityResult(0, Activity.RESULT_OK, null);
        List<HonorGroup> groups = field(tab(activity, 1), "groups");
        Servers.await(() -> groups.size() == 2);
        HonorGroup second = groups.get(1);
        // The free student picked above, 3103, is the new group's first member.
        assertEquals(3103L, second.members.get(0).uid);

        HonorGroupEditActivity change = edit(null, second);
        // Rows 0 and 1 are toggled; the stored members checked below show only 3102 remains.
        check(change.getWindow().getDecorView(), R.id.contact_list_recycler, 3, 0, 1);
        ((EditText) change.findViewById(R.id.student_search_edit)).setText("wang");
        ((EditText) change.findViewById(R.id.student_search_edit)).setText("");
        change.findViewById(R.id.next_btn).performClick();
        Servers.await(change::isFinishing);
        assertEquals("[3102]", school.find("honorGroups", "id", second.id).getAsJsonArray("members").toString());

        // The group list now shows three rows, and row 1 is checked so the deletion has a
        // selection to clear.
        check(tab(activity, 1).requireView(), R.id.group_list_recycler, 3, 1);
        // deleteGroup is private, so it is looked up and called by reflection on the group tab.
        Method delete = tab(activity, 1).getClass().getDeclaredMethod("deleteGroup", HonorGroup.class);
        delete.setAccessible(true);
        delete.invoke(tab(activity, 1), second);
        Servers.await(() -> groups.size() == 1);
        // With the checked group gone, nothing is selected and next is disabled.
        assertFalse(tab(activity, 1).requireView().findViewById(R.id.next_btn).isEnabled());
    }
}
