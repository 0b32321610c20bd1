package com.welnoto.ischool.im;

import android.content.Context;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.stub.im.ImServer;

import io.netty.buffer.ByteBufUtil;

import java.lang.reflect.Field;
import java.net.Socket;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NettyPushServiceTest {
    private final ImServer server = new ImServer();
    private final Context context = RuntimeEnvironment.getApplication();
    private int port;

    @Before
    public void setUp() throws Exception {
        port = server.start(0);
        System.setProperty("deploy.im.port", String.valueOf(port));
        LoginUser user = new LoginUser();
        user.uid = 1;
        setCurrentUser(user);
    }

    @After
    public void tearDown() throws Exception {
        NettyPushService.stop(context);
        server.stop();
        setCurrentUser(null);
    }

    @Test
    public void logsInGetsRelayedMessageAcksItAndSendsReadReceipt() throws Exception {
        NettyPushService.start(context);
        await(() -> CtrlPacket.CTRL_TYPE_AUTHED.equals(NettyPushService.sState));
        assertTrue(server.users.containsKey(1L));

        CtrlPacket hello = new CtrlPacket();
        hello.put("version", "1");
        CtrlPacket login = new CtrlPacket();
        login.put("uid", "2");
        MessagePacket message = new MessagePacket();
        message.setMessage("{\"target\":1,\"from\":\"2\",\"to\":\"1\",\"msg\":\"hi\"}".getBytes("UTF-8"));
        try (Socket other = new Socket("127.0.0.1", port)) {
            other.getOutputStream().write(ByteBufUtil.getBytes(ImCodecTest.encode(hello, login, message)));
            await(() -> server.acks.size() == 1);
        }
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().size() == 1);
        assertEquals("com.welnoto.ischool.im.PushEvent.UpdateMainPage",
                shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());

        ReadMessage read = new ReadMessage();
        read.id = new long[] {7, 8};
        NettyPushService.send(context, read);
        await(() -> server.reads.size() == 2);
        assertEquals(Arrays.asList(7L, 8L), server.reads);
    }

    @Test
    public void processPacketBuildsTheMessageItsTargetNames() {
        IMPack pack = new IMPack();
        pack.target = 2;
        pack.to = "30";
        pack.gver = 4;
        GroupChatMessage group = (GroupChatMessage) SXPacketListener.getInstance().processPacket(pack);
        assertEquals("30", group.to);
        assertEquals(4, group.gver);
        pack.target = 1;
        assertTrue(SXPacketListener.getInstance().processPacket(pack) instanceof PrivateChatMessage);
        pack.target = 5;
        assertNull(SXPacketListener.getInstance().processPacket(pack));
    }

    private static void setCurrentUser(LoginUser user) throws Exception {
        for (Field f : AppService.class.getDeclaredFields()) {
            if (f.getType() == LoginUser.class) {
                f.setAccessible(true);
                f.set(AppService.getInstance(), user);
            }
        }
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }
}
