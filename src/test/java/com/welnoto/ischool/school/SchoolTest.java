/*
 * Checks the school home screen and the school fragment against the local server. The activity
 * test reads the school name and motto and opens the pages behind two buttons. It then switches
 * school through the picker dialog and checks the saved choice. The fragment test waits for the
 * activity and question previews, follows the link to the full question list, and checks the title
 * bar count after two broadcasts.
 */
package com.welnoto.ischool.school;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.SchoolActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.config.UserConfig;
import com.welnoto.ischool.fragment.SchoolFragment;
import com.welnoto.ischool.scheme.CommandArgument;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.TitleView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static com.welnoto.ischool.school.Ui.rows;
import static com.welnoto.ischool.school.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SchoolTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    @Test
    public void showsTheSchoolOpensItsPagesAndSavesTheChosenOne() throws Exception {
        SchoolActivity a = Robolectric.buildActivity(SchoolActivity.class).setup().get();
        // The long school name is shown cut short with an ellipsis, so the wait matches the
        // shortened text.
        Servers.await(() -> text(a, R.id.school_name_text).equals("阳光实验小学..."));
        assertEquals("快乐学习，健康成长", text(a, R.id.school_motto));
        // Which item slots are visible depends on the selected school's data; after switching, the
        // second school hides item 2.
        assertEquals(View.VISIBLE, a.findViewById(R.id.item3).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item4).getVisibility());
        a.findViewById(R.id.imgbtn_news).performClick();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(QACommunityActivity.class.getName(), page.getComponent().getClassName());
        // The news button opens the question community preselected on category 1. getArg returns
        // its default of -1 when the argument is absent, which would fail this check.
        assertEquals(1, ((CommandArgument) page.getSerializableExtra("command_argument")).getArg("categoryId", -1));
        a.findViewById(R.id.imgbtn_dynamic).performClick();
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://campus-app.example/news", web.getStringExtra("url"));
        assertEquals("学校新闻", web.getStringExtra("title"));

        a.findViewById(R.id.school_name_text).performClick();
        // The school picker is the latest dialog. Its ListView is found in the dialog window and
        // row 1 is picked, which is the second school; that school is then shown and saved as last
        // selected id 2.
        Ui.find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class, null).performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertEquals("第二中学", text(a, R.id.school_name_text));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.item2).getVisibility());
        assertEquals(2, UserConfig.getCurrentUserInstance().getLastSelectedSchoolId());
    }

    @Test
    public void fragmentPreviewsTwoActivitiesAndQuestionsAndLinksOn() throws Exception {
        // A bare AppCompatActivity hosts the fragment, and commitNow adds it synchronously so its
        // views exist at once.
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        SchoolFragment f = SchoolFragment.newInstance();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        Servers.await(() -> rows(host.findViewById(R.id.recycler_act), R.id.item_act_title).size() == 2
                && rows(host.findViewById(R.id.recycler_qa), R.id.item_qa_content).size() == 2);
        assertEquals(Arrays.asList("科技节", "家长开放日"), rows(host.findViewById(R.id.recycler_act), R.id.item_act_title));
        assertEquals(View.GONE, host.findViewById(R.id.layout_school_activity_no).getVisibility());
        assertEquals(View.GONE, host.findViewById(R.id.layout_school_qa_no2).getVisibility());
        host.findViewById(R.id.tv_school_QA_whole).performClick();
        assertEquals(QACommunityActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
        // After the message broadcast with a count of 3 and the tab update broadcast, the title
        // bar's left count is expected to be 4.
        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischoo.activity.messageactivity.new_msg")
                .putExtra("com.welnoto.ischoo.activity.messageactivity.extra.new_msg_count", 3));
        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount"));
        ShadowLooper.idleMainLooper();
        assertEquals(4, ((TitleView) host.findViewById(R.id.titleBar)).getLeftNum());
    }
}
