/*
 * Taps each kind of pushed message into PushNotifyActivity with user 13800000001 logged in to the
 * test school server and checks the screen it opens: target 1 a private chat, target 2 a group
 * chat, target 3 a public account conversation, target 4 a web page, school page or function, and
 * target 5 nothing. Titles, accounts and messages come from the school server's data, which one
 * test extends with a copied account row.
 */
package com.welnoto.ischool.push;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.welnoto.ischool.R;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.activity.PushNotifyActivity;
import com.welnoto.ischool.activity.RecentMessageActivity;
import com.welnoto.ischool.activity.WebViewActivity;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.config.HomeClassKt;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.model.User;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class PushNotifyActivityTest {
    @Before
    public void setUp() throws Exception {
        Servers.startSchool();
        Servers.login("13800000001");
    }

    @Test
    public void privateMessageOpensTheChatTitledWithTheSender() throws Exception {
        Push.tap(PushNotifyActivity.class, 1, "2001", "1001", null, "你好");
        Intent chat = Push.started();
        assertEquals(RecentMessageActivity.class.getName(), chat.getComponent().getClassName());
        // The title is the sender's name for 2001; chatid is the sender, and chat_type 0 goes with
        // a private chat.
        assertEquals("李老师", chat.getStringExtra("chat_title"));
        assertEquals("2001", chat.getStringExtra("chatid"));
        assertEquals("0", chat.getStringExtra("chat_type"));
    }

    @Test
    public void groupMessageOpensTheGroupChatAndAnUnknownGroupAnUntitledOne() throws Exception {
        Push.tap(PushNotifyActivity.class, 2, "2001", "30", null, "通知");
        Intent chat = Push.started();
        // For a group the chatid is the to field, 30, the title is the group's name and chat_type
        // is 2.
        assertEquals("三年级二班家长群", chat.getStringExtra("chat_title"));
        assertEquals("30", chat.getStringExtra("chatid"));
        assertEquals("2", chat.getStringExtra("chat_type"));
        Push.tap(PushNotifyActivity.class, 2, "2001", "31", null, "通知");
        // An unknown group 31 still opens a chat, with an empty title.
        assertEquals("", Push.started().getStringExtra("chat_title"));
    }

    @Test
    public void publicAccountMessageOpensItsConversationWithItsFirstMessageOrNoneAndKeepsTheAccount() throws Exception {
        Push.tap(PushNotifyActivity.class, 3, "3001", "1001", null, "通知");
        Intent chat = Push.started();
        assertEquals("学校通知", ((User) chat.getSerializableExtra("data")).userName);
        assertEquals("1", chat.getStringExtra("chat_type"));
        // Opening the started intent shows the account's first message as the conversation text.
        RecentMessageActivity screen = Robolectric.buildActivity(RecentMessageActivity.class, chat).setup().get();
        assertEquals("明天上午九点开家长会", ((TextView) screen.findViewById(R.id.conversation_text)).getText().toString());
        AtomicReference<List<PublishAccount>> kept = new AtomicReference<>();
        UserDbService.getCurrentUserInstance().getPublishAccountAsync(new AsyncCallbackWrapper<List<PublishAccount>>() {
            @Override
            public void onComplete(List<PublishAccount> result) {
                kept.set(result);
            }
        });
        Servers.await(() -> kept.get() != null);
        // The tap also stores account 3001 in the user's database.
        assertEquals(3001, kept.get().get(0).pid);

        // The copy keeps 3001's other fields under pid 3002 and name 食堂; opening it starts a
        // conversation with no message extra.
        JsonObject silent = Servers.school.find("publishAccounts", "pid", 3001).deepCopy();
        silent.addProperty("pid", 3002);
        silent.addProperty("name", "食堂");
        Servers.school.table("publishAccounts").add(silent);
        Push.tap(PushNotifyActivity.class, 3, "3002", "1001", null, "通知");
        Intent empty = Push.started();
        assertEquals("食堂", ((User) empty.getSerializableExtra("data")).userName);
        assertNull(empty.getSerializableExtra("message"));
    }

    @Test
    public void protocolMessageOpensWebPagesAndSchoolPagesAndRunsFunctions() throws Exception {
        String api = System.getProperty("deploy.api");
        Push.tap(PushNotifyActivity.class, 4, "1", "1001", api + "/notice", "公告");
        Intent page = Push.started();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(api + "/notice", page.getStringExtra("url"));
        // A link outside the api address, even one holding that address in its query, is wrapped:
        // the page becomes api/webview/outsite with the whole link as its url parameter.
        String foreign = "https://example.com/a?from=" + api + "&b=1";
        Push.tap(PushNotifyActivity.class, 4, "1", "1001", foreign, "公告");
        Uri outsite = Uri.parse(Push.started().getStringExtra("url"));
        assertEquals(api + "/webview/outsite", outsite.buildUpon().clearQuery().toString());
        assertEquals(foreign, outsite.getQueryParameter("url"));
        // An ischool page name that is not known falls back to the home class.
        Push.tap(PushNotifyActivity.class, 4, "1", "1001", "ischool://page/nosuch", "公告");
        assertEquals(HomeClassKt.getHomeClass().getName(), Push.started().getComponent().getClassName());
        // The last three taps, a close function, a web link with empty text and a target-5
        // message, must all start nothing; none() finding an empty queue shows it.
        Push.tap(PushNotifyActivity.class, 4, "1", "1001", "ischool://function/close", "");
        Push.tap(PushNotifyActivity.class, 4, "1", "1001", api + "/notice", "");
        Push.tap(PushNotifyActivity.class, 5, "1", "1001", api + "/notice", "公告");
        assertNull(Push.none());
    }
}
