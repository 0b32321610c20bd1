package com.welnoto.ischool.children;

import android.content.Intent;
import android.view.View;

import com.aspsine.irecyclerview.IRecyclerView;
import com.aspsine.irecyclerview.OnLoadMoreListener;
import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.ChildScoreActivity;
import com.welnoto.ischool.scheme.ISchoolParser;
import com.welnoto.ischool.view.LoadMoreFooterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ChildScoreTest {
    @Before
    public void setUp() throws Exception {
        // The server must be running before the login call, and both must finish before any
        // activity is built.
        Servers.startSchool();
        Servers.login("13800000001");
    }

    private ChildScoreActivity open(String uri) {
        // The parser's commandArgs travel as the "command_argument" extra. setup() runs the
        // create, start and resume steps, so the first page request is already under way when this
        // returns.
        Intent intent = new Intent().putExtra("command_argument", ISchoolParser.Factory.newInstance().parse(uri).commandArgs);
        return Robolectric.buildActivity(ChildScoreActivity.class, intent).setup().get();
    }

    @Test
    public void commandArgumentOpensTheChildsScores() throws Exception {
        IRecyclerView list = open("ischool://page/child_score?uid=3002").findViewById(R.id.recyclerView);
        // The adapter count includes two non-data items (the paging test expects rows + 2), so 3
        // means exactly one score row.
        Servers.await(() -> list.getAdapter().getItemCount() == 3);
        assertTrue(ChildInfoTest.texts(list).contains("语文 96，数学 98|"));
    }

    @Test
    public void aFailedPageIsAskedAgainAndTheLastPageShowsTheEnd() throws Exception {
        // The seeded table already holds rows for child 3001, because the expected totals below
        // reach 25 after adding these 23. Pages of 10 give 10, then 20, then the last 5.
        for (int i = 0; i < 23; i++) {
            JsonObject row = new JsonObject();
            row.addProperty("uid", 3001);
            row.addProperty("title", "测验" + i);
            Servers.school.table("scores").add(row);
        }
        IRecyclerView list = open("ischool://page/child_score?uid=3001").findViewById(R.id.recyclerView);
        LoadMoreFooterView footer = (LoadMoreFooterView) list.getLoadMoreFooterView();
        // The private listener is read by reflection so pages can be requested without scrolling
        // the list.
        OnLoadMoreListener loadMore = ReflectionHelpers.getField(list, "loadMoreListener");
        int[] rows = {10, 20, 25};
        for (int page = 0; page < 3; page++) {
            if (page == 1) {
                // On page 1 the request is made while the server is down, and the test waits until
                // the footer reports the failure. The call on the next line then retries the same
                // page, which must still end at 20 + 2 items.
                Servers.whileDown(loadMore::onLoadMore, () -> footer.getText().toString().equals("加载失败"));
            }
            if (page > 0) loadMore.onLoadMore();
            int expected = rows[page] + 2;
            // The test also waits for the footer to leave its loading text, so the visibility
            // check sees the state after the request has ended.
            Servers.await(() -> list.getAdapter().getItemCount() == expected && !footer.getText().toString().equals("加载中…"));
            // The footer stays hidden while more pages remain and becomes visible only once the
            // last, short page has arrived.
            assertEquals(page == 2 ? View.VISIBLE : View.GONE, footer.getVisibility());
        }
        assertEquals("没有更多了", footer.getText().toString());
    }
}
