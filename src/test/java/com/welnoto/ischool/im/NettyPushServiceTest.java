/*
 * Runs NettyPushService against an in-process IM server and the test school server. setUp starts
 * both, stores the IM server's port in the deploy.im.port property, logs user 13800000001 in and
 * collects every main-page update broadcast. Tests start the service, wait for the authed state,
 * then push messages in through the server, either from a second raw socket client or by
 * server.send, and check acks, read receipts, stored recent contacts and the order shown in a
 * chat.
 */
package com.welnoto.ischool.im;

import android.content.Context;
import android.widget.TextView;

import com.welnoto.ischool.R;
import com.welnoto.ischool.activity.ChatActivity;
import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.stub.im.ImServer;
import com.welnoto.ischool.stub.school.SchoolServer;

import io.netty.buffer.ByteBufUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.CopyOnWriteArrayList;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import com.welnoto.ischool.Servers;
import com.welnoto.ischool.util.BroadcastUtil;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NettyPushServiceTest {
    private final ImServer server = new ImServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private int port;
    /**
     * Appended from the broadcast receiver while the test thread polls its size, hence a
     * copy-on-write list.
     */
    private final List<Intent> updates = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The returned port is stored in deploy.im.port before any service start, and the second
        // client in the first test connects to the same port.
        port = server.start(0);
        System.setProperty("deploy.im.port", String.valueOf(port));
        Servers.startSchool();
        UserDbService.resetInstance();
        Servers.login("13800000001");
        BroadcastUtil.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                updates.add(intent);
            }
        }, new IntentFilter("com.welnoto.ischool.im.PushEvent.UpdateMainPage"));
    }

    @After
    public void tearDown() throws Exception {
        // Stops the client before the server and resets the AppService singleton, so the next test
        // logs in afresh.
        NettyPushService.stop(context);
        server.stop();
        AppService.resetInstance();
    }

    @Test
    public void logsInGetsRelayedMessageAcksItAndSendsReadReceipt() throws Exception {
        NettyPushService.start(context);
        // sState reaching CTRL_TYPE_AUTHED means the socket login is done; the server then lists
        // user 1001.
        Servers.await(() -> CtrlPacket.CTRL_TYPE_AUTHED.equals(NettyPushService.sState));
        assertTrue(server.users.containsKey(1001L));

        CtrlPacket hello = new CtrlPacket();
        hello.put("version", "1");
        CtrlPacket login = new CtrlPacket();
        login.put("uid", "2");
        MessagePacket message = new MessagePacket();
        message.setMessage("{\"target\":1,\"from\":\"2001\",\"to\":\"1001\",\"msg\":\"hi\"}".getBytes("UTF-8"));
        try (Socket other = new Socket("127.0.0.1", port)) {
            // Writes three frames at once, a hello, a login as uid 2 and a message from 2001 to
            // 1001, which the server relays to the service's connection.
            other.getOutputStream().write(ByteBufUtil.getBytes(ImCodecTest.encode(hello, login, message)));
            // The wait sits inside the try so the second client stays connected until the service
            // has acknowledged the relayed message.
            Servers.await(() -> server.acks.size() == 1);
        }
        Servers.await(() -> updates.size() == 1);
        List<List<RecentContact>> kept = new CopyOnWriteArrayList<>();
        // Page 1 of the main-page recent contacts is read through the async callback, and the list
        // holds the result for polling.
        UserDbService.getCurrentUserInstance().getRecentContactListInMainPageAsync(new AsyncCallbackWrapper<List<RecentContact>>() {
            @Override
            public void onComplete(List<RecentContact> result) {
                kept.add(result);
            }
        }, 1);
        Servers.await(() -> kept.size() == 1);
        // The sender 2001 appears under the name 李老师, and the last message is the relayed text.
        assertEquals("李老师", kept.get(0).get(0).contactName);
        assertEquals("hi", kept.get(0).get(0).lastMessage);

        ReadMessage read = new ReadMessage();
        read.id = new long[] {7, 8};
        NettyPushService.send(context, read);
        Servers.await(() -> server.reads.size() == 2);
        // Each id in the read receipt reaches the server as its own read, in array order.
        assertEquals(Arrays.asList(7L, 8L), server.reads);
    }

    @Test
    public void messagesAreKeptAndShownInArrivalOrderWhateverOrderTheirLookUpsAnswerIn() throws Exception {
        // Takes the school server's route table by reflection and wraps the user look-up so that
        // only its first call is held back.
        Map<String, SchoolServer.Route> routes = ReflectionHelpers.getField(Servers.school, "routes");
        SchoolServer.Route lookUp = routes.get("/im/getUsersByUids");
        AtomicBoolean first = new AtomicBoolean(true);
        routes.put("/im/getUsersByUids", req -> {
            if (first.getAndSet(false)) {
                try {
                    // The first look-up answers last; the server takes the others meanwhile.
                    Servers.school.wait(300);
                } catch (InterruptedException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Every call, delayed or not, is answered by the original handler.
            return lookUp.handle(req);
        });
        NettyPushService.start(context);
        Servers.await(() -> CtrlPacket.CTRL_TYPE_AUTHED.equals(NettyPushService.sState));
        for (String text : new String[]{"一", "二", "三", "四"}) {
            // Four messages from 2001 are pushed one after another; the first one's look-up is the
            // slow one.
            server.send(1001, "{\"target\":1,\"from\":\"2001\",\"to\":\"1001\",\"msg\":\"" + text + "\"}");
        }
        // One update broadcast per message.
        Servers.await(() -> updates.size() == 4);
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("chatid", "2001").putExtra("chat_type", "0")).setup().get();
        TextView shown = chat.findViewById(R.id.conversation_text);
        Servers.await(() -> shown.getText().length() > 0);
        // The chat shows the four texts joined by newlines in send order, even though the first
        // message's look-up answered last.
        assertEquals("一\n二\n三\n四", shown.getText().toString());
    }
}
