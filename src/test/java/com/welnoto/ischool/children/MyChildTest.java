/*
 * Robolectric tests of MyChildActivity for a logged-in parent. In the first test the children fill
 * a grid, a tap on one starts ChatActivity with that child's chat extras, and a pull-to-refresh
 * reloads a grid that has grown by one child on the stub server. The second test removes the class
 * id from one child so that only one child remains in a class. The activity is then expected to
 * start the chat itself and finish.
 */
package com.welnoto.ischool.children;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.mvp.module.leavemsg.MyChildActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyChildTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    @Test
    public void childrenFillTheGridATapOpensTheChatAndAPullReloads() throws Exception {
        MyChildActivity activity = Robolectric.buildActivity(MyChildActivity.class).setup().get();
        RecyclerView grid = activity.findViewById(R.id.child_list_recyclerView);
        // A bound holder at position 1 means at least two children are laid out, so the click
        // below has a real view to hit.
        Servers.await(() -> grid.findViewHolderForAdapterPosition(1) != null);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent chat = shadowOf(activity).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals("3002", chat.getStringExtra("chatid"));
        assertEquals("王小红", chat.getStringExtra("chat_title"));
        assertEquals("0", chat.getStringExtra("chat_type"));
        // Picking from the grid leaves the activity open, unlike the single-child case, which
        // finishes it.
        assertFalse(activity.isFinishing());

        // deepCopy keeps the new row separate, so changing its uid to 3003 does not change child
        // 3002 in the table.
        JsonObject child = Servers.school.find("children", "uid", 3002).deepCopy();
        child.addProperty("uid", 3003);
        Servers.school.table("children").add(child);
        SwipeRefreshLayout swipe = activity.findViewById(R.id.child_list_swipeRefreshLayout);
        // The refresh listener is taken from the layout's private field and called directly,
        // standing in for a swipe gesture.
        ReflectionHelpers.<SwipeRefreshLayout.OnRefreshListener>getField(swipe, "mListener").onRefresh();
        // The test waits for both the third child and the end of the refresh indicator, so the
        // reload must have completed.
        Servers.await(() -> grid.getAdapter().getItemCount() == 3 && !swipe.isRefreshing());
    }

    @Test
    public void theOnlyChildInAClassOpensTheChatAtOnce() throws Exception {
        // Without its gid, child 3002 no longer counts as being in a class. That leaves 3001 as
        // the only child, and the next line expects its chat to open.
        Servers.school.find("children", "uid", 3002).remove("gid");
        MyChildActivity activity = Robolectric.buildActivity(MyChildActivity.class).setup().get();
        Servers.await(activity::isFinishing);
        assertEquals("3001", shadowOf(activity).getNextStartedActivity().getStringExtra("chatid"));
    }
}
