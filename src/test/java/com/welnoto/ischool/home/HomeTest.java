/*
 * Robolectric tests of AndEduHomeActivity and the pages it opens. They cover the home content for
 * a parent with a stub IM server, the full conversation list, the class picker and how its choice
 * persists, the tabs, the resource web tab's page commands, a banner reply that arrives after the
 * home is destroyed, and lifecycle round trips. Each test begins with Home.fresh. Messages are
 * seeded through keep, which writes to the user database before any activity reads it.
 */
package com.welnoto.ischool.home;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.activity.MyQAActivity;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.ServiceListActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.RuntimeConfig;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.NettyPushService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.mvp.module.andedu_home.AndEduHomeActivity;
import com.welnoto.ischool.mvp.module.andedu_home.home.HomeFragment;
import com.welnoto.ischool.stub.im.ImServer;
import com.welnoto.ischool.webview.SchoolWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Test
    public void homeShowsTheClassAppsBannerAndMessagesAndConnectsTheIm() throws Exception {
        ImServer im = new ImServer();
        // The stub IM server is started on port 0, and the port it returns is published as
        // "deploy.im.port" before the home opens, so the app connects to this server.
        System.setProperty("deploy.im.port", String.valueOf(im.start(0)));
        try {
            Home.fresh("13800000001");
            // The message is stored before the home opens, so it appears in the home's message
            // list.
            keep(1, "5001", "安全提醒", "注意交通安全");
            AndEduHomeActivity home = Home.open("安全教育");
            List<String> texts = Home.texts(home.getWindow().getDecorView());
            assertTrue(texts.containsAll(Arrays.asList("三年级二班", "成绩查询", "问答社区", "语文作业", "安全提醒", "1")));
            assertFalse(texts.contains("口算练习"));
            // Exactly one app in the menu must show its red mark.
            Servers.await(() -> countShownRed(home.findViewById(R.id.menu_view)) == 1);
            // The banner's first child is its ViewPager. The adapter arrives later, so the test
            // waits for it before counting 2 pages.
            ViewPager pages = (ViewPager) ((ViewGroup) home.findViewById(R.id.banner)).getChildAt(0);
            Servers.await(() -> pages.getAdapter() != null);
            assertEquals(2, pages.getAdapter().getCount());
            // Seeing user 1001 registered on the stub IM server shows that the home connected to
            // the IM.
            Servers.await(() -> im.users.containsKey(1001L));

            RecyclerView messages = home.findViewById(R.id.msg_view);
            messages.getChildAt(0).performClick();
            Intent opened = shadowOf(home).getNextStartedActivity();
            // The uid in the started page's data matches contact 5001 seeded by keep.
            assertEquals(5001, ((User) opened.getSerializableExtra("data")).uid);
            Activity page = Robolectric.buildActivity(ServiceListActivity.class, opened).setup().get();
            Servers.await(() -> Home.texts(page.getWindow().getDecorView()).contains("注意交通安全"));
        } finally {
            // Stopping the push service and the IM server in finally keeps a live connection from
            // leaking into later tests, even when an assertion fails.
            NettyPushService.stop(RuntimeEnvironment.getApplication());
            im.stop();
        }
    }

    /** Keeps a received message of that conversation, as the IM connection does. */
    private static void keep(int type, String id, String name, String text) throws Exception {
        // The contact type, id and name are all the saved conversation needs to be listed.
        RecentContact contact = new RecentContact();
        contact.contactType = type;
        contact.contactId = id;
        contact.contactName = name;
        AtomicBoolean saved = new AtomicBoolean();
        UserDbService.getCurrentUserInstance().saveMessageAsync(1, contact, text, new AsyncCallbackWrapper<Boolean>() {
            @Override public void onComplete(Boolean result) { saved.set(true); }
        });
        // The save is asynchronous, so the test waits for its callback before anything reads the
        // database.
        Servers.await(saved::get);
    }

    private static int countShownRed(View view) {
        // A view counts when its id is app_red and it is shown. Hidden ancestors make isShown
        // false, so only visible marks are counted.
        int n = view.getId() == R.id.app_red && view.isShown() ? 1 : 0;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            n += countShownRed(((ViewGroup) view).getChildAt(i));
        }
        return n;
    }

    @Test
    public void aRowOfTheFullListOpensItsConversation() throws Exception {
        Home.fresh("13800000001");
        keep(0, "2001", "李老师", "明天带水彩笔");
        Activity list = Robolectric.buildActivity(RecentMessageActivity.class).setup().get();
        RecyclerView rows = list.findViewById(R.id.conversation_list);
        // Exactly one row is expected from the single seeded conversation.
        Servers.await(() -> rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        Intent chat = shadowOf(list).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("李老师", chat.getStringExtra("chat_title"));
        Activity opened = Robolectric.buildActivity(ChatActivity.class, chat).setup().get();
        Servers.await(() -> Home.texts(opened.getWindow().getDecorView()).contains("明天带水彩笔"));
    }

    @Test
    public void aPickedClassIsShownKeptOnTheNextStartAndForgottenWithNoClass() throws Exception {
        Home.fresh("13800000002");
        AndEduHomeActivity home = Home.open("口算练习");
        home.findViewById(R.id.title_tap_area).performClick();
        ListView classes = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Picking item 1 in the class dialog selects gid 102, and the title shows that class name
        // at once.
        shadowOf(classes).performItemClick(1);
        TextView title = home.findViewById(R.id.title_text);
        assertEquals("四年级一班", title.getText().toString());
        assertEquals(102, RuntimeConfig.getInstance().getLastSelectedGroup().gid);

        // A second home reads the saved class, so the choice survives a new start.
        AndEduHomeActivity again = Home.open("口算练习");
        assertEquals("四年级一班", ((TextView) again.findViewById(R.id.title_text)).getText().toString());

        // Emptying every group's members leaves the user in no class. The home then shows "无班级",
        // hides the title arrow, clears the saved class, and answers a title tap with a toast.
        for (JsonElement group : Servers.school.table("groups")) {
            group.getAsJsonObject().add("members", new JsonArray());
        }
        AndEduHomeActivity none = Home.open("无班级");
        assertEquals(View.GONE, none.findViewById(R.id.title_icon).getVisibility());
        assertNull(RuntimeConfig.getInstance().getLastSelectedGroup());
        none.findViewById(R.id.title_tap_area).performClick();
        assertEquals("您未加入任何班级，请先加入班级或创建班级！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void tabsShowTheirPagesAndMeShowsTheUser() throws Exception {
        Home.fresh("13800000001");
        AndEduHomeActivity home = Home.open("成绩查询");
        home.findViewById(R.id.tab_btn_me).performClick();
        // The me tab hides the title bar and shows the user's name and phone number. Switching to
        // the app tab brings the title bar back.
        Servers.await(() -> Home.texts(home.getWindow().getDecorView()).contains("王芳"));
        assertEquals(View.GONE, home.findViewById(R.id.title_view).getVisibility());
        assertTrue(Home.texts(home.getWindow().getDecorView()).contains("13800000001"));
        home.findViewById(R.id.tab_btn_app).performClick();
        Servers.await(() -> Home.texts(home.getWindow().getDecorView()).contains("口算练习"));
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_view).getVisibility());
        assertEquals("■\n应用", ((TextView) home.findViewById(R.id.tab_btn_app)).getText().toString());
    }

    @Test
    public void resourceTabOpensTheLibraryAndRunsItsPageCommands() throws Exception {
        Home.fresh("13800000001");
        AndEduHomeActivity home = Home.open("成绩查询");
        home.findViewById(R.id.tab_btn_resource).performClick();
        // Idling lets the tab's fragment transaction run before the web view is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, home.findViewById(R.id.title_view).getVisibility());
        SchoolWebView web = home.findViewById(R.id.webview);
        assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("/webview/webview_login/resourceLibrary/index/resourceLibrary"));
        // The command's value is URL-encoded and the web view decodes it. The live video view then
        // shows at 30% of the screen width; for example, 1080 px gives 324.
        web.execute("ischool://function/playLiveVideo?cmdSeq=1&value=rtmp%3A%2F%2Flive.example.com%2Fclass");
        shadowOf(Looper.getMainLooper()).idle();
        View live = home.findViewById(R.id.live_video);
        assertEquals(View.VISIBLE, live.getVisibility());
        assertEquals((int) (home.getResources().getDisplayMetrics().widthPixels * 0.3), live.getLayoutParams().width);
        // The close command returns the home to its main tab and shows the title bar again.
        web.execute("ischool://function/close?cmdSeq=2");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, home.findViewById(R.id.title_view).getVisibility());
        assertTrue(((RadioButton) home.findViewById(R.id.tab_btn_main)).isChecked());
    }

    @Test
    public void aBannerAnsweredAfterTheHomeIsGoneIsDropped() throws Exception {
        Home.fresh("13800000001");
        ActivityController<AndEduHomeActivity> home = Robolectric.buildActivity(AndEduHomeActivity.class).setup();
        Servers.await(() -> Home.texts(home.get().getWindow().getDecorView()).contains("安全教育"));
        // The refresh and the destruction both happen while the test holds the Servers.school
        // monitor. Any server code that synchronizes on that object must therefore wait until the
        // home is gone.
        synchronized (Servers.school) {
            ((HomeFragment) ReflectionHelpers.getField(home.get(), "homeFragment")).refresh();
            shadowOf(Looper.getMainLooper()).idle();
            home.pause().stop().destroy();
        }
        // Idling gives the late banner reply time to arrive. The test passes if handling it on a
        // destroyed home throws nothing.
        Servers.idle(500);
    }

    @Test
    public void homeWithItsTabsAndMyQAGoThroughStopAndResume() throws Exception {
        Home.fresh("13800000001");
        ActivityController<AndEduHomeActivity> home = Robolectric.buildActivity(AndEduHomeActivity.class).setup();
        home.get().findViewById(R.id.tab_btn_me).performClick();
        home.get().findViewById(R.id.tab_btn_app).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The home goes through a stop and restart, then a full recreate, after two tab switches.
        home.pause().stop().restart().resume();
        home.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        List<?> tabs = ReflectionHelpers.getField(home.get(), "fragments");
        for (Fragment shown : home.get().getSupportFragmentManager().getFragments()) {
            // Every fragment in the main_content container after recreate must be one of the
            // activity's own tab fragments, so no orphaned copies are left behind.
            assertTrue(shown.getId() != R.id.main_content || tabs.contains(shown));
        }

        Activity community = Robolectric.buildActivity(QACommunityActivity.class).setup().get();
        // The link is found by its string resource, so the test does not depend on the language of
        // the label.
        Home.find(community.getWindow().getDecorView(), community.getString(R.string.school_qa_my)).performClick();
        // MyQAActivity is built from the intent the community page started. It passes if the stop,
        // restart and resume run without an exception.
        Robolectric.buildActivity(MyQAActivity.class, shadowOf(community).getNextStartedActivity()).setup().pause().stop().restart().resume();
    }
}
