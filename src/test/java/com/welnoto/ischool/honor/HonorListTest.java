/*
 * Robolectric tests of the honor screen's four period pages and of the time filter screen, using
 * topics seeded through HonorTestBase. page and shown reach the screen's private fragment list and
 * each page's live topic list by reflection, and most checks wait on those lists with
 * Servers.await. The tests cover which seeded days each page lists, and paging by ten with praise,
 * comment and delete on a row. They also cover the send button shown only under the teacher flavor
 * and the reload after a send. The last ones cover the long-press copy menu and the filter's rule
 * that start may not be after end.
 */
package com.welnoto.ischool.honor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.SendHonorActivity;
import com.welnoto.ischool.model.TopicV2;
import com.welnoto.ischool.mvp.module.honor.HonorActivity;
import com.welnoto.ischool.mvp.module.honor.HonorFragment;
import com.welnoto.ischool.mvp.module.honor.HonorTimeFilterActivity;
import com.welnoto.ischool.util.ResourceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class HonorListTest extends HonorTestBase {
    /**
     * Set by each test before page or shown is called, since both read its fragments.
     */
    private HonorActivity activity;

    private HonorFragment page(int index) throws Exception {
        return (HonorFragment) ((List<?>) field(activity, "fragments")).get(index);
    }

    private List<TopicV2> shown(int index) throws Exception {
        // The page's own list object, updated in place, so a wait on it sees later loads.
        return field(page(index), "topicV2s");
    }

    @Test
    public void eachPeriodListsTheTopicsOfItsDays() throws Exception {
        start("13800000001");
        LocalDate today = LocalDate.now(), monday = today.with(DayOfWeek.MONDAY);
        // A TreeSet drops duplicates, as when today is Monday or the first of the month, so each
        // day is seeded once and every topic's content, its date string, is unique.
        Set<LocalDate> days = new TreeSet<>(Arrays.asList(today, monday, monday.minusDays(1), today.withDayOfMonth(1),
                today.withDayOfMonth(1).minusDays(1), today.withDayOfYear(1), today.withDayOfYear(1).minusDays(1)));
        for (LocalDate day : days) {
            addTopic(day.toString(), day);
        }
        // Predicates in page order: today, Monday through Sunday, the same month, the same year.
        // If today is a Wednesday, the week page expects today and Monday, not the Sunday before.
        List<Predicate<LocalDate>> periods = Arrays.asList(today::equals, day -> !day.isBefore(monday) && day.isBefore(monday.plusDays(7)),
                day -> day.getMonth() == today.getMonth() && day.getYear() == today.getYear(), day -> day.getYear() == today.getYear());
        activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        for (int i = 0; i < 4; i++) {
            List<TopicV2> topics = shown(i);
            // Every page covers today, whose topic is always seeded, so each list becomes
            // non-empty once loaded.
            Servers.await(() -> !topics.isEmpty());
            assertEquals(days.stream().filter(periods.get(i)).map(LocalDate::toString).collect(Collectors.toSet()),
                    topics.stream().map(topic -> topic.content).collect(Collectors.toSet()));
        }
    }

    @Test
    public void rowsPageByTenAndTakePraiseCommentAndDelete() throws Exception {
        start("13800000002");
        // Eleven topics today: the first load shows ten and onLoadMore fetches the eleventh.
        for (int i = 0; i < 11; i++) {
            addTopic("第" + i, LocalDate.now());
        }
        activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        List<TopicV2> topics = shown(0);
        Servers.await(() -> topics.size() == 10);
        page(0).onLoadMore(page(0).requireView().findViewById(R.id.refreshLayout));
        Servers.await(() -> topics.size() == 11);
        RecyclerView list = page(0).requireView().findViewById(R.id.recyclerView);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        TextView praises = row.findViewById(R.id.circle_item_like_num);
        row.findViewById(R.id.circle_item_like).performClick();
        Servers.await(() -> "1".equals(praises.getText().toString()));
        // A praised row shows the count 1 in red.
        assertEquals(ResourceHelper.getColor(R.color.red), praises.getCurrentTextColor());
        long id = topics.get(0).id;
        List<TopicV2> thisWeek = shown(1);
        // The week page must list the topic first, so its absence later proves a removal.
        Servers.await(() -> thisWeek.stream().anyMatch(topic -> topic.id == id));
        EditText comment = row.findViewById(R.id.honor_comment_edit);
        comment.setText("很好");
        // The send action of the keyboard posts the comment; the field clears once it is sent.
        comment.onEditorAction(EditorInfo.IME_ACTION_SEND);
        Servers.await(() -> comment.getText().length() == 0);
        assertEquals(1, school.find("topics", "id", id).getAsJsonArray("comments").size());
        row.findViewById(R.id.circle_item_other).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Menu item 0 is chosen, then the confirm dialog's positive button deletes the topic.
        menu.performItemClick(null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The today page drops from eleven to ten and the week page loses the topic too.
        Servers.await(() -> topics.size() == 10 && thisWeek.stream().noneMatch(topic -> topic.id == id));
        assertNull(school.find("topics", "id", id));
    }

    @Test
    public void onlyTeachersGetTheSendButtonAndASendReloadsEveryPeriod() throws Exception {
        start("13800000002");
        activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        assertEquals(View.GONE, activity.findViewById(R.id.send_button).getVisibility());
        // The flavor property is read when the screen is created, so a new activity is built after
        // setting it; finally clears it for later tests.
        System.setProperty("deploy.flavor", "teacher");
        try {
            activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
            assertEquals(View.VISIBLE, activity.findViewById(R.id.send_button).getVisibility());
            activity.findViewById(R.id.send_button).performClick();
            Intent send = shadowOf(activity).getNextStartedActivityForResult().intent;
            assertEquals(SendHonorActivity.class.getName(), send.getComponent().getClassName());
            for (int i = 0; i < 4; i++) {
                View empty = page(i).requireView().findViewById(R.id.emptyView);
                // Nothing is seeded, so each of the four pages shows its empty view before the
                // send.
                Servers.await(() -> empty.getVisibility() == View.VISIBLE);
            }
            addTopic("新的", LocalDate.now());
            // The topic is added on the server before the OK result arrives, so the reload of
            // every page finds exactly one.
            shadowOf(activity).receiveResult(send, Activity.RESULT_OK, null);
            for (int i = 0; i < 4; i++) {
                List<TopicV2> topics = shown(i);
                Servers.await(() -> topics.size() == 1);
            }
        } finally {
            System.clearProperty("deploy.flavor");
        }
    }

    /** Presses the row's text long, lifts the finger and tells whether the copy menu shows and no screen opened. */
    private static boolean copiesOnlyOnLongPress(Activity screen, RecyclerView list) {
        View text = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.circle_item_content_text);
        long now = SystemClock.uptimeMillis();
        // Down at now and up a second later, with a one-second idle between, makes the press long
        // enough to count as a long press.
        text.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        text.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        ShadowLooper.idleMainLooper();
        // No activity started for result means the long press opened no detail screen.
        return ShadowDialog.getLatestDialog().isShowing() && shadowOf(screen).getNextStartedActivityForResult() == null;
    }

    @Test
    public void aLongPressOnATopicsTextOffersACopyAndOpensNoDetail() throws Exception {
        start("13800000001");
        addTopic("守纪之星", LocalDate.now());
        activity = Robolectric.buildActivity(HonorActivity.class).setup().get();
        RecyclerView list = page(0).requireView().findViewById(R.id.recyclerView);
        Servers.await(() -> list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(copiesOnlyOnLongPress(activity, list));
    }

    @Test
    public void aRangeGivenAtTheStartIsLoadedAndALongPressOpensNoDetail() throws Exception {
        start("13800000001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HonorTimeFilterActivity.Companion.startActivity(host, "2024-01-01", "2024-01-31");
        HonorTimeFilterActivity filter = Robolectric.buildActivity(HonorTimeFilterActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().get();
        // With a range given at the start, the picker panel is hidden.
        assertEquals(View.GONE, filter.findViewById(R.id.time_filter_layout).getVisibility());
        RecyclerView list = filter.findViewById(R.id.recyclerView);
        Servers.await(() -> list.getAdapter().getItemCount() == 1 && list.findViewHolderForAdapterPosition(0) != null);
        assertTrue(copiesOnlyOnLongPress(filter, list));
    }

    /** Picks the day and returns the month the picker opened at. */
    private int pick(Activity activity, int field, int year, int month, int day) {
        activity.findViewById(field).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January.
        int opened = picker.getDatePicker().getMonth();
        picker.updateDate(year, month, day);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        return opened;
    }

    @Test
    public void filterListsTheChosenDaysOnceStartIsNotAfterEnd() throws Exception {
        start("13800000001");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        HonorTimeFilterActivity.Companion.startActivity(host, "", "");
        // With empty start and end strings the panel is shown for picking.
        HonorTimeFilterActivity filter = Robolectric.buildActivity(HonorTimeFilterActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        View panel = filter.findViewById(R.id.time_filter_layout);
        assertEquals(View.VISIBLE, panel.getVisibility());
        pick(filter, R.id.end_text, 2024, 0, 31);
        pick(filter, R.id.start_text, 2024, 1, 1);
        // The end is set to the last day of month 0 and the start to the first of month 1, which
        // is after it, so a toast shows and the panel stays.
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The picker reopens at month 1, the rejected start; choosing the first of month 0 makes
        // the range valid and hides the panel.
        assertEquals(1, pick(filter, R.id.start_text, 2024, 0, 1));
        assertEquals(View.GONE, panel.getVisibility());
        RecyclerView list = filter.findViewById(R.id.recyclerView);
        // One row falls in the chosen range.
        Servers.await(() -> list.getAdapter().getItemCount() == 1);
    }
}
