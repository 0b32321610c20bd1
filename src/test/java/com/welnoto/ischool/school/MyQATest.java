/*
 * Drives the screen that lists a logged-in user's own questions and answers against the local
 * school server, reading rows back through Ui.rows after each asynchronous load. The first test
 * checks the questions tab, then the answers tab reached by clicking its switch. The second pads
 * the questions table so paging is needed, then checks the load-more footer after a failed page
 * and at the end of the list.
 */
package com.welnoto.ischool.school;

import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.MyQAActivity;
import com.welnoto.ischool.view.LoadMoreFooterView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

import static com.welnoto.ischool.school.Ui.rows;
import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class MyQATest {
    @Test
    public void showsMyQuestionsThenMyAnswers() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        MyQAActivity a = Robolectric.buildActivity(MyQAActivity.class).setup().get();
        // Loading is asynchronous, so the test polls until exactly three question rows are laid
        // out before it reads their order.
        Servers.await(() -> rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_content).size() == 3);
        assertEquals(Arrays.asList("英语绘本推荐哪些？", "食堂每周的菜单在哪看？", "一年级每天作业多久合适？"),
                rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_content));
        assertEquals("我", rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_user).get(0));
        a.findViewById(R.id.my_qa_answers).performClick();
        Servers.await(() -> rows(a.findViewById(R.id.recycler_qa), R.id.item_qa_content).equals(Arrays.asList("怎样培养阅读习惯？", "午睡需要带被子吗？")));
    }

    @Test
    public void aFailedPageIsAskedAgainAndTheLastPageShowsTheEnd() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
        // Nine deep copies of the first question, with new ids 100 to 108, are added before the
        // screen opens, so that the first page of ten fills and a second page is needed to reach
        // the twelve rows checked later.
        JsonArray questions = Servers.school.table("questions");
        for (int i = 0; i < 9; i++) {
            JsonObject question = questions.get(0).getAsJsonObject().deepCopy();
            question.addProperty("id", 100 + i);
            questions.add(question);
        }
        MyQAActivity a = Robolectric.buildActivity(MyQAActivity.class).setup().get();
        IRecyclerView list = a.findViewById(R.id.recycler_qa);
        Servers.await(() -> rows(list, R.id.item_qa_content).size() == 10);
        // The listener is read from the private field loadMoreListener by reflection, so the test
        // can trigger paging without scrolling the list.
        OnLoadMoreListener loadMore = ReflectionHelpers.getField(list, "loadMoreListener");
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        // whileDown runs onLoadMore while the server is unreachable, until the footer shows its
        // failure text. The next call asks for the same page again, and once twelve rows are shown
        // and no more are left, the footer stays visible with its end text.
        Servers.whileDown(loadMore::onLoadMore, () -> footer.getText().toString().equals("加载失败"));
        loadMore.onLoadMore();
        Servers.await(() -> rows(list, R.id.item_qa_content).size() == 12);
        assertEquals("没有更多了", footer.getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());
    }
}
