/*
 * Robolectric tests for the home screen's app tab, the app search, and the app editor. The grade
 * filter is driven through its popup list. SearchActivity is fed a list of apps and filtered by
 * typing. AppEditActivity is driven with synthetic touches: tap, drag, touch and centre build
 * MotionEvents in window coordinates and dispatch them to the root view, idling the main looper
 * after each one. Results are compared as flattened strings built by titles and names, and against
 * the favourites the stub server keeps for class 2001.
 */
package com.welnoto.ischool.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.model.NewMenuModel;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.mvp.module.andedu_home.app.search.SearchActivity;
import com.welnoto.ischool.mvp.module.andedu_home.home.edit.AppEditActivity;
import com.welnoto.ischool.mvp.module.home.HomeCategoryAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppsTest {
    /**
     * Each menu becomes its title, a colon, then its item titles each followed by a space, and the
     * final result is trimmed. A menu with no items therefore shows as "学习资源:" with nothing after
     * the colon.
     */
    private static String titles(List<NewMenuModel> menus) {
        StringBuilder out = new StringBuilder();
        for (NewMenuModel menu : menus) {
            out.append(menu.title).append(':');
            for (NewMenuModel.NewMenuItem item : menu.list) {
                out.append(item.title).append(' ');
            }
        }
        return out.toString().trim();
    }

    @Test
    public void appTabFiltersByGradeAndAPickOfTheSameGradeClearsIt() throws Exception {
        Home.fresh("13800000001");
        AndEduHomeActivity home = Home.open("成绩查询");
        home.findViewById(R.id.tab_btn_app).performClick();
        Servers.await(() -> Home.texts(home.getWindow().getDecorView()).contains("口算练习"));
        // The parent of the filter bar is the app page, so later lookups stay inside that page
        // rather than the whole home window.
        View page = (View) home.findViewById(R.id.filter_layout).getParent();
        HomeCategoryAdapter apps = (HomeCategoryAdapter) ((RecyclerView) page.findViewById(R.id.menu_view)).getAdapter();
        TextView grade = page.findViewById(R.id.filter_grade);
        // Option 1 is picked twice. The first pick sets the grade, and picking the same grade
        // again clears the filter back to the plain label checked after the loop.
        for (int pick = 0; pick < 2; pick++) {
            grade.performClick();
            ListView options = shadowOf(home.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list);
            shadowOf(options).performItemClick(1);
            if (pick == 0) {
                assertEquals("四年级", grade.getText().toString());
                // With the grade set, the second group has no matching apps, so its title is
                // followed by nothing.
                assertEquals("家校互动:成绩查询 问答社区 安全教育 学习资源:", titles(apps.getData()));
            }
        }
        assertEquals("年级", grade.getText().toString());
        assertEquals("家校互动:成绩查询 问答社区 安全教育 学习资源:语文作业 口算练习", titles(apps.getData()));

        page.findViewById(R.id.search_bar).performClick();
        Intent search = shadowOf(home).getNextStartedActivity();
        // The search receives all five apps listed above, whatever the grade filter has shown.
        assertEquals(5, ((List<?>) search.getSerializableExtra(SearchActivity.EXTRA_APPS)).size());
    }

    @Test
    public void searchShowsTheAppsWhoseNameHoldsTheWordAndOpensOne() throws Exception {
        // Passing null resets the settings and the server but logs nobody in.
        Home.fresh(null);
        ArrayList<NewMenuModel.NewMenuItem> items = new ArrayList<>();
        for (String title : new String[]{"语文作业", "口算练习"}) {
            NewMenuModel.NewMenuItem item = new NewMenuModel.NewMenuItem();
            item.title = title;
            item.url = "https://edu.example.com/" + title;
            items.add(item);
        }
        Activity search = Robolectric.buildActivity(SearchActivity.class,
                new Intent().putExtra(SearchActivity.EXTRA_APPS, items)).setup().get();
        RecyclerView list = search.findViewById(R.id.app_view);
        EditText word = search.findViewById(R.id.search_bar);
        // Filtering happens as the text changes: "作业" matches one title, and a single space
        // matches none.
        word.setText("作业");
        assertEquals(1, list.getAdapter().getItemCount());
        word.setText(" ");
        assertEquals(0, list.getAdapter().getItemCount());
        word.setText("练习");
        // Idling lets the list lay out the filtered row, so getChildAt(0) exists before it is
        // clicked.
        shadowOf(Looper.getMainLooper()).idle();
        list.getChildAt(0).findViewById(R.id.root_view).performClick();
        Intent opened = shadowOf(search).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("https://edu.example.com/口算练习", opened.getStringExtra("url"));
    }

    /** Opens the app editor from the teacher's home screen, in class 101. */
    private static AppEditActivity edit() throws Exception {
        // Each call starts from fresh settings, logs in the teacher, and opens the editor from the
        // home screen's category icon. The editor is built from the intent that icon started, and
        // the method waits until the editor shows 8 items.
        Home.fresh("13800000002");
        AndEduHomeActivity home = Home.open("口算练习");
        home.findViewById(R.id.category_icon).performClick();
        AppEditActivity edit = Robolectric.buildActivity(AppEditActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        Servers.await(() -> edit.getAdapter().getItemCount() == 8);
        return edit;
    }

    private static View app(AppEditActivity edit, String name) {
        // The text view found by name sits two levels below the item's root view, which also holds
        // that item's app_op_area.
        return (View) Home.find(edit.findViewById(R.id.app_recycler), name).getParent().getParent();
    }

    private static String favourites() {
        // The favourites the stub server stored for class 2001, as JSON text.
        return Servers.school.state.getAsJsonObject("favorApps").get("2001").toString();
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aDraggedOrderIsSavedForItsClassAndComesBackOnTheHome() throws Exception {
        AppEditActivity edit = edit();
        // Tapping the item's op area adds it to the favourites. The test waits until the item's
        // adapter position reaches 3, which shows it has moved into the favourites section.
        tap(app(edit, "语文作业").findViewById(R.id.app_op_area));
        Servers.await(() -> ((RecyclerView) edit.findViewById(R.id.app_recycler)).getChildAdapterPosition(app(edit, "语文作业")) == 3);
        // Dropping 语文作业 past 口算练习's centre puts it ahead of that item in the favourites order.
        drag(app(edit, "语文作业"), app(edit, "口算练习"));
        assertEquals("成绩查询 语文作业 口算练习", names(edit.getAdapter().getFavorApps()));
        Home.find(edit.findViewById(R.id.title_view), "完成").performClick();
        Servers.await(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The saved ids change only after "完成" is pressed, and the reopened home then lists the
        // apps in the dragged order.
        assertEquals("[1,3,4,5]", favourites());
        List<String> texts = Home.texts(Home.open("口算练习").getWindow().getDecorView());
        assertTrue(texts.indexOf("语文作业") < texts.indexOf("口算练习"));

        NewMenuModel.NewMenuItem gone = new NewMenuModel.NewMenuItem();
        gone.id = 99;
        List<NewMenuModel.NewMenuItem> unknown = new ArrayList<>();
        unknown.add(gone);
        // A save with an unknown app id must produce the error toast and leave the stored
        // favourites as they were.
        edit.getPresenter().editApps(unknown);
        Servers.await(() -> "应用编辑失败：应用不存在：99".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("[1,3,4,5]", favourites());
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aLockedFavouriteNeitherMovesUnderADragNorLeavesOnATap() throws Exception {
        AppEditActivity edit = edit();
        // The tap and both drags involve the locked favourite 成绩查询, and the favourites must come
        // out unchanged.
        tap(app(edit, "成绩查询").findViewById(R.id.app_op_area));
        drag(app(edit, "成绩查询"), app(edit, "口算练习"));
        drag(app(edit, "口算练习"), app(edit, "成绩查询"));
        assertEquals("成绩查询 口算练习", names(edit.getAdapter().getFavorApps()));
    }

    @Test
    @Config(qualifiers = "h800dp")
    public void aTapWhileTheGridIsNotLaidOutMovesNothingAndNewAppsReplaceTheOld() throws Exception {
        AppEditActivity edit = edit();
        View add = app(edit, "语文作业").findViewById(R.id.app_op_area);
        View remove = app(edit, "口算练习").findViewById(R.id.app_op_area);
        // Clicks are made right after notifyDataSetChanged, before the grid has laid out again.
        // Neither the add nor the remove may change the favourites.
        edit.getAdapter().notifyDataSetChanged();
        add.performClick();
        remove.performClick();
        assertEquals("成绩查询 口算练习", names(edit.getAdapter().getFavorApps()));

        List<NewMenuModel.NewMenuItem> apps = new ArrayList<>(edit.getAdapter().getFavorApps());
        // An empty app list empties the adapter.
        edit.setApps(new ArrayList<>());
        assertEquals(0, edit.getAdapter().getItemCount());
        // The favourites group holds only apps.get(1), which is 口算练习. The subject group holds both
        // earlier favourites. The adapter builds 4 items from that input.
        NewMenuModel favourites = new NewMenuModel(), subject = new NewMenuModel();
        favourites.list.add(apps.get(1));
        subject.title = "数学";
        subject.list.addAll(apps);
        edit.setApps(Arrays.asList(favourites, subject));
        assertEquals("口算练习", names(edit.getAdapter().getFavorApps()));
        assertEquals(4, edit.getAdapter().getItemCount());
    }

    /** A finger on the view's centre, lifted at once. */
    private static void tap(View view) {
        // Down and up are sent at the same point, so the gesture reads as a tap and not as a move.
        float[] at = centre(view);
        touch(view, MotionEvent.ACTION_DOWN, at);
        touch(view, MotionEvent.ACTION_UP, at);
    }

    /** A long press on the first view, then the finger moved a little past the second's centre and lifted. */
    private static void drag(View from, View to) {
        // at starts at the first centre, so the finger is lifted at a known point even if no move
        // were sent.
        float[] a = centre(from), b = centre(to), at = a;
        touch(from, MotionEvent.ACTION_DOWN, a);
        // Holding the finger down for a second of looper time makes the press count as a long
        // press before any movement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        for (int i = 1; i <= 10; i++) {
            // Steps run from i/8 up to 10/8, so the last move lands 25% past the target's centre.
            // For example, from (0,0) to (80,0) the moves fall at x = 10, 20, … 100.
            at = new float[]{a[0] + (b[0] - a[0]) * i / 8, a[1] + (b[1] - a[1]) * i / 8};
            touch(from, MotionEvent.ACTION_MOVE, at);
        }
        touch(from, MotionEvent.ACTION_UP, at);
        // Idling after the release lets drop animations and posted work finish before the caller
        // asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // The event goes to the root view in window coordinates, matching centre, so normal
        // dispatch routes it to whichever view lies under that point. Idling after each event runs
        // the handlers' posted work before the next event.
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, action, at[0], at[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] centre(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // A view at window position (100, 200) measuring 60 by 40 gives the centre (130, 220).
        return new float[]{at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f};
    }

    /**
     * Titles are joined by single spaces and the trailing space is trimmed, so an empty list gives
     * "".
     */
    private static String names(List<NewMenuModel.NewMenuItem> items) {
        StringBuilder out = new StringBuilder();
        for (NewMenuModel.NewMenuItem item : items) {
            out.append(item.title).append(' ');
        }
        return out.toString().trim();
    }
}
