/*
 * Exercises the question community list in several ways: a category preselected from an ischool
 * URI argument, the hot and sort popups, paging after a failed page, the load-error view, asking a
 * new question, and broadcasts for forwards and closed details. Each test logs in during setUp,
 * then start opens the activity and waits for both the rows and the category labels. pick clicks a
 * spinner button and selects a position in the newest popup window's list. first reads the top
 * row's question text for the waits.
 */
package com.welnoto.ischool.school;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.welnoto.ischool.App;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.QACommunityActivity;
import com.welnoto.ischool.activity.QAQuestionActivity;
import com.welnoto.ischool.model.Question;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.view.LoadMoreFooterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.Arrays;

import static com.welnoto.ischool.school.Ui.rows;
import static com.welnoto.ischool.school.Ui.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QACommunityTest {
    private QACommunityActivity a;

    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    private void start(Intent intent) throws Exception {
        a = Robolectric.buildActivity(QACommunityActivity.class, intent).setup().get();
        // Waiting both for rows and for the category button to leave its initial label ensures
        // that neither the list nor the category names are read before they load.
        Servers.await(() -> !rows(list(), R.id.item_qa_content).isEmpty() && !text(a, R.id.btn_sipnner_type).equals("全部"));
    }

    private View list() {
        return a.findViewById(R.id.qa_recycler);
    }

    private String first() {
        return rows(list(), R.id.item_qa_content).get(0);
    }

    /**
     * The popup is the latest one Robolectric recorded for the application, so pick must run right
     * after the click that opened it. performItemClick passes the position as both position and
     * id.
     */
    private void pick(int button, int position) throws Exception {
        a.findViewById(button).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView items = popup.getContentView().findViewById(R.id.list);
        items.performItemClick(null, position, position);
    }

    @Test
    public void categoryArgumentPreselectsItsCategory() throws Exception {
        // The URI is parsed as a link would be, and its command arguments carry categoryId 3,
        // which selects the category whose label and two questions are checked.
        start(new Intent(App.getAppContext(), QACommunityActivity.class).putExtra("command_argument",
                ISchoolParser.Factory.newInstance().parse("ischool://page/qa_community?categoryId=3").commandArgs));
        assertEquals(Arrays.asList("校车几点发车？", "放学由谁来接要登记吗？"), rows(list(), R.id.item_qa_content));
        assertEquals("安全", text(a, R.id.btn_sipnner_type));
    }

    @Test
    public void hotAndSortSendPositionPlusOneAndTheLastEntryClears() throws Exception {
        start(null);
        // Position 0 of the hot popup orders by most answers. Choosing in the time popup
        // afterwards resets the hot button to its default label, and position 1 there orders
        // oldest first.
        pick(R.id.btn_sipnner_hot, 0);
        Servers.await(() -> first().equals("怎样培养阅读习惯？"));
        assertEquals("回答最多", text(a, R.id.btn_sipnner_hot));
        pick(R.id.btn_sipnner_time, 1);
        Servers.await(() -> first().equals("一年级每天作业多久合适？"));
        assertEquals("热度", text(a, R.id.btn_sipnner_hot));
        assertEquals("最早", text(a, R.id.btn_sipnner_time));
        // Position 3, the last entry of the time popup, clears the sort, so the button shows its
        // plain label and the list returns to its default order.
        pick(R.id.btn_sipnner_time, 3);
        Servers.await(() -> first().equals("周末有兴趣班吗？"));
        assertEquals("时间", text(a, R.id.btn_sipnner_time));
    }

    @Test
    public void aFailedPageIsAskedAgainAndTheLastPageShowsTheEnd() throws Exception {
        start(null);
        // The footer is taken as the first LoadMoreFooterView found under the list.
        LoadMoreFooterView end = Ui.find(list(), LoadMoreFooterView.class, null);
        // The failed request leaves the rows unchanged; the repeated call then loads the rest.
        // With twelve rows and nothing left, the footer keeps showing its end text.
        Servers.whileDown(a::onLoadMore, () -> end.getText().toString().equals("加载失败"));
        a.onLoadMore();
        Servers.await(() -> rows(list(), R.id.item_qa_content).size() == 12);
        assertEquals("没有更多了", end.getText().toString());
        assertEquals(View.VISIBLE, end.getVisibility());
    }

    @Test
    public void failedLoadShowsTheErrorView() throws Exception {
        // Stopping the server before the activity is built makes the very first load fail, so the
        // empty view shows the error text.
        Servers.school.stop();
        a = Robolectric.buildActivity(QACommunityActivity.class).setup().get();
        Servers.await(() -> text(a, R.id.circle_score_emptyView).equals("列表加载失败，请稍后重试"));
    }

    @Test
    public void askedQuestionTopsTheRefreshedList() throws Exception {
        start(null);
        a.findViewById(R.id.btn_ask).performClick();
        // Idling the main looper lets any work posted by the click run, so the started activity is
        // recorded before it is read.
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        QAQuestionActivity ask = Robolectric.buildActivity(QAQuestionActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        ((Spinner) ask.findViewById(R.id.qa_question_category)).setSelection(1);
        ((EditText) ask.findViewById(R.id.qa_question_edit)).setText("运动会要穿校服吗？");
        Ui.find(ask.findViewById(R.id.qa_question_title), TextView.class, "发送").performClick();
        Servers.await(() -> ask.isFinishing() && first().equals("运动会要穿校服吗？"));
        // The new question is appended at index 12, after the twelve rows already in the table,
        // and spinner position 1 is expected to have stored categoryId 2.
        assertEquals(2, Servers.school.table("questions").get(12).getAsJsonObject().get("categoryId").getAsInt());
    }

    @Test
    public void forwardCountsInPlaceAndAClosedDeletedDetailReloads() throws Exception {
        start(null);
        Question q = new Question();
        q.id = 12;
        // The forward broadcast carries only the question id, and the top row's forward count goes
        // up in place, without a reload.
        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.forward_send_succeed").putExtra("forward_back_data", q));
        ShadowLooper.idleMainLooper();
        assertEquals("0 回答 · 0 关注 · 1 转发", rows(list(), R.id.item_qa_count).get(0));
        // The twelfth table row is removed. When the close broadcast then flags the detail as
        // deleted, the reloaded list starts with a different question.
        Servers.school.table("questions").remove(11);
        BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.action.detail_closd").putExtra("detail_back_data", q)
                .putExtra("detail_back_is_delete", true));
        Servers.await(() -> first().equals("期末考试什么时候？"));
    }
}
