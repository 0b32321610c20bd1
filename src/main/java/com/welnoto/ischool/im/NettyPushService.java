/*
 * Keeps one socket connection to the IM server on a one-thread Netty event loop. start builds the
 * pipeline and connects; the handler sends a version hello, then logs in with the uid once the
 * server answers HANDSHAKED. Each pushed message is acked, parsed, and, unless its target is 4,
 * handed to the main thread to be kept one at a time. A heartbeat goes out after 30 seconds
 * without a write. send writes read receipts only once the server has answered AUTHED; stop shuts
 * the loop down and clears sState.
 */
package com.welnoto.ischool.im;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.util.Log;

import com.welnoto.ischool.api.AppService;
import com.welnoto.ischool.biz.ChatGroupManager;
import com.welnoto.ischool.biz.PublishAccountManager;
import com.welnoto.ischool.biz.UserManager;
import com.welnoto.ischool.common.AsyncCallbackWrapper;
import com.welnoto.ischool.db.UserDbService;
import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.model.ChatGroup;
import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PublishAccount;
import com.welnoto.ischool.im.model.ReadMessage;
import com.welnoto.ischool.im.model.RecentContact;
import com.welnoto.ischool.im.model.ShouxinerMessage;
import com.welnoto.ischool.model.LoginUser;
import com.welnoto.ischool.model.User;
import com.welnoto.ischool.net.json.JsonMappingManager;
import com.welnoto.ischool.util.BroadcastUtil;
import com.welnoto.ischool.util.DeployHelper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.timeout.IdleStateEvent;
import io.netty.handler.timeout.IdleStateHandler;

/**
 * The IM connection: handshake, login with the current uid, heartbeats when idle, acks and
 * dispatch of pushed messages, read receipts.
 */
public class NettyPushService {
    private static final String TAG = NettyPushService.class.getSimpleName();
    private static final String ACTION_UPDATE_MAIN_PAGE = "com.welnoto.ischool.im.PushEvent.UpdateMainPage";
    /**
     * Seconds without any write before IdleStateHandler fires the event that sends a heartbeat.
     */
    private static final int HEARTBEAT_SECONDS = 30;
    /**
     * Shared by read receipts and heartbeats, so both draw from one increasing sequence: a receipt
     * followed by a heartbeat get ids 1 and 2.
     */
    private static final AtomicInteger sIds = new AtomicInteger();

    /** Received messages, oldest first, kept one at a time; the head is being kept. Main thread only. */
    private static final Queue<Runnable> sToKeep = new ArrayDeque<>();
    /** The last CTRL type received: null, then HANDSHAKED, then AUTHED. */
    static volatile String sState;
    /**
     * sGroup and sChannel are read and written only in start, stop and send, which all lock the
     * class.
     */
    private static EventLoopGroup sGroup;
    private static Channel sChannel;

    /**
     * Connects when a user is logged in and no connection is open.
     */
    public static synchronized void start(Context context) {
        final LoginUser user = AppService.getInstance().getCurrentUser();
        // An open channel means nothing to do; a channel closed by exceptionCaught falls through
        // and is replaced.
        if (user == null || sChannel != null && sChannel.isOpen()) {
            return;
        }
        // Releases the previous loop, whose channel may already be closed, before a new one is
        // made.
        stop(context);
        final Context app = context.getApplicationContext();
        // One thread, so the Handler's callbacks for this connection never run concurrently.
        sGroup = new NioEventLoopGroup(1);
        sChannel = new Bootstrap().group(sGroup).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        // Inbound frames pass SXIMDecoder before reaching Handler. Writes from
                        // Handler travel back through IdleStateHandler and SXIMEncoder, so every
                        // write restarts the heartbeat timer.
                        ch.pipeline().addLast(new SXIMDecoder(), new SXIMEncoder(),
                                new IdleStateHandler(0, HEARTBEAT_SECONDS, 0), new Handler(app, user.uid));
                    }
                })
                .connect(DeployHelper.getIMHost(), DeployHelper.getIMPort()).channel();
    }

    public static synchronized void stop(Context context) {
        // Cleared first so send drops receipts from now on, until a new login is answered.
        sState = null;
        if (sGroup != null) {
            sGroup.shutdownGracefully();
            sGroup = null;
            sChannel = null;
        }
    }

    /**
     * Sends the receipt as a message whose IMPack holds it in read; dropped when not logged in.
     */
    public static synchronized void send(Context context, ReadMessage message) {
        // Needs both a channel and an AUTHED answer, which means the login was accepted.
        if (sChannel == null || !CtrlPacket.CTRL_TYPE_AUTHED.equals(sState)) {
            Log.w(TAG, "not logged in, read receipt dropped");
            return;
        }
        IMPack pack = new IMPack();
        pack.read = message;
        MessagePacket packet = new MessagePacket();
        packet.setMessageId(sIds.incrementAndGet());
        // The payload is the UTF-8 JSON of an IMPack whose only set field is read.
        packet.setMessage(JsonMappingManager.toJson(pack).getBytes(StandardCharsets.UTF_8));
        sChannel.writeAndFlush(packet);
    }

    private static class Handler extends SimpleChannelInboundHandler<Object> {
        private final Context mContext;
        private final long mUid;

        Handler(Context context, long uid) {
            mContext = context;
            mUid = uid;
        }

        @Override
        public void channelActive(ChannelHandlerContext ctx) {
            CtrlPacket hello = new CtrlPacket();
            hello.put("version", String.valueOf(PacketHeader.VERSION));
            ctx.writeAndFlush(hello);
        }

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            // Any CTRL packet with a type overwrites sState, but only HANDSHAKED triggers the
            // login.
            if (msg instanceof CtrlPacket && ((CtrlPacket) msg).getCTRLType() != null) {
                sState = ((CtrlPacket) msg).getCTRLType();
                if (CtrlPacket.CTRL_TYPE_HANDSHAKED.equals(sState)) {
                    CtrlPacket login = new CtrlPacket();
                    login.put("uid", String.valueOf(mUid));
                    ctx.writeAndFlush(login);
                }
            } else if (msg instanceof MessagePacket) {
                MessagePacket message = (MessagePacket) msg;
                // The ack echoes the incoming id and is written before parsing, so it goes out
                // even if a later step throws.
                MsgAckPacket ack = new MsgAckPacket();
                ack.setMessageId(message.getMessageId());
                ctx.writeAndFlush(ack);
                IMPack pack = JsonMappingManager.fillModel(new IMPack(),
                        new String(message.getMessage(), StandardCharsets.UTF_8));
                ShouxinerMessage received = SXPacketListener.getInstance().processPacket(pack);
                // null means an unknown target; target 4 messages are acked but not kept.
                if (received != null && received.target != 4) {
                    // Kept in arrival order, whatever order the name look-ups answer in.
                    final long id = message.getMessageId();
                    // The post moves queue work to the main thread. The size check starts the
                    // chain only when nothing is in progress; otherwise the running keep reaches
                    // this entry through keepNext.
                    new android.os.Handler(Looper.getMainLooper()).post(() -> {
                        sToKeep.add(() -> keep(id, received));
                        if (sToKeep.size() == 1) {
                            sToKeep.peek().run();
                        }
                    });
                }
            }
        }

        /**
         * Keeps a conversation message under its contact, named from the server, then tells the
         * home screen and keeps the next received message.
         */
        private static void keep(final long id, final ShouxinerMessage message) {
            final RecentContact contact = new RecentContact();
            // Example: target 2 with to "42" gives contactType 2 and contactId "42"; target 1
            // gives type 0 and uses from.
            contact.contactType = message.target == 1 ? 0 : message.target == 2 ? 2 : 1;
            contact.contactId = message.target == 2 ? message.to : message.from;
            // Callers pass name then icon, and either may be null. Every path below ends in
            // exactly one keepNext, or later messages would wait in sToKeep forever.
            final AsyncCallbackWrapper<String[]> save = new AsyncCallbackWrapper<String[]>() {
                @Override
                public void onComplete(String[] nameAndIcon) {
                    contact.contactName = nameAndIcon[0];
                    contact.icon = nameAndIcon[1];
                    UserDbService db = UserDbService.getCurrentUserInstance();
                    if (db != null) {
                        // The server's message id is saved together with the contact and the text.
                        db.saveMessageAsync(id, contact, message.msg, new AsyncCallbackWrapper<Boolean>() {
                            @Override
                            public void onComplete(Boolean saved) {
                                // The home screen is told after every completed save; the tab
                                // count broadcast goes out only when saved is true.
                                BroadcastUtil.sendBroadcast(new Intent(ACTION_UPDATE_MAIN_PAGE));
                                if (saved) {
                                    BroadcastUtil.sendBroadcast(new Intent("com.welnoto.ischool.im.PushEvent.UpdateTabNewCount"));
                                }
                                keepNext();
                            }

                            @Override
                            public void onError(ErrorInfo error) {
                                keepNext();
                            }
                        });
                    } else {
                        keepNext();
                    }
                }
            };
            // A non-numeric contactId throws NumberFormatException here, before any look-up.
            long contactId = Long.parseLong(contact.contactId);
            if (message.target == 1) {
                UserManager.safeGetUsersByUidsAsync(new AsyncCallbackWrapper<User[]>() {
                    @Override
                    public void onComplete(User[] users) {
                        // A missing user gives a two-element array of nulls.
                        save.onComplete(users == null || users[0] == null ? new String[2] : new String[]{users[0].userName, users[0].icon});
                    }
                }, Collections.singletonList(contactId));
            } else if (message.target == 2) {
                // The cast is valid because SXPacketListener builds target 2 as a
                // GroupChatMessage; the lookup also passes its gver. Only the group name is used,
                // and the icon stays null.
                ChatGroupManager.safeGetChatGroupByGidAndGverAsync(new AsyncCallbackWrapper<ChatGroup>() {
                    @Override
                    public void onComplete(ChatGroup group) {
                        save.onComplete(new String[]{group == null ? null : group.name, null});
                    }
                }, contactId, ((GroupChatMessage) message).gver);
            } else {
                PublishAccountManager.safeGetPublishAccountByPidAsync(contactId, new AsyncCallbackWrapper<PublishAccount>() {
                    @Override
                    public void onComplete(PublishAccount account) {
                        save.onComplete(account == null ? new String[2] : new String[]{account.name, account.logo});
                    }
                });
            }
        }

        private static void keepNext() {
            // Removes the head, which is the message just finished, then runs the next one if any.
            sToKeep.remove();
            if (!sToKeep.isEmpty()) {
                sToKeep.peek().run();
            }
        }

        @Override
        public void userEventTriggered(ChannelHandlerContext ctx, Object evt) {
            // Fires only on writer idle, as configured in start.
            if (evt instanceof IdleStateEvent) {
                HeartBeatPacket heartbeat = new HeartBeatPacket();
                heartbeat.setHeartbeatId(sIds.incrementAndGet());
                ctx.writeAndFlush(heartbeat);
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            Log.e(TAG, "IM connection closed", cause);
            // Closing leaves sChannel closed, so the next start reconnects.
            ctx.close();
        }
    }
}
