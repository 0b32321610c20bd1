package com.welnoto.ischool.stub.im;

import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.net.json.JsonMappingManager;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;

/**
 * Stands in for the IM server on 127.0.0.1: answers the handshake and login, echoes heartbeats as
 * acks, relays a message to the logged-in uid in its IMPack's "to", and records the acks and read
 * receipts it gets.
 */
public class ImServer {
    public final Map<Long, Channel> users = new ConcurrentHashMap<>();
    public final List<Integer> acks = new CopyOnWriteArrayList<>();
    public final List<Long> reads = new CopyOnWriteArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private EventLoopGroup group;

    /** Port 0 takes a free one; returns the bound port. */
    public int start(int port) throws InterruptedException {
        group = new NioEventLoopGroup(1);
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new SXIMDecoder(), new SXIMEncoder(), new Session());
                    }
                }).bind("127.0.0.1", port).sync().channel();
        return ((InetSocketAddress) server.localAddress()).getPort();
    }

    public void stop() {
        group.shutdownGracefully();
    }

    /** Pushes an IMPack to a logged-in uid; dropped when the uid is not connected. */
    public void send(long toUid, String imPackJson) {
        Channel channel = users.get(toUid);
        if (channel != null) {
            MessagePacket packet = new MessagePacket();
            packet.setMessageId(ids.incrementAndGet());
            packet.setMessage(imPackJson.getBytes(StandardCharsets.UTF_8));
            channel.writeAndFlush(packet);
        }
    }

    private class Session extends SimpleChannelInboundHandler<Object> {
        private Long uid;

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, Object msg) {
            if (msg instanceof CtrlPacket) {
                CtrlPacket reply = new CtrlPacket();
                String login = ((CtrlPacket) msg).get("uid");
                if (login != null) {
                    uid = Long.parseLong(login);
                    users.put(uid, ctx.channel());
                    reply.put("session.start", login);
                } else {
                    reply.put("stream.start", ctx.channel().id().asShortText());
                }
                ctx.writeAndFlush(reply);
            } else if (msg instanceof HeartBeatPacket) {
                ((HeartBeatPacket) msg).setFlag(PacketHeader.FLAG_HEARTBEAT_ACK);
                ctx.writeAndFlush(msg);
            } else if (msg instanceof MsgAckPacket) {
                acks.add(((MsgAckPacket) msg).getMessageId());
            } else if (msg instanceof MessagePacket && uid != null) {
                MessagePacket message = (MessagePacket) msg;
                MsgAckPacket ack = new MsgAckPacket();
                ack.setMessageId(message.getMessageId());
                ctx.writeAndFlush(ack);
                String json = new String(message.getMessage(), StandardCharsets.UTF_8);
                IMPack pack = JsonMappingManager.fillModel(new IMPack(), json);
                if (pack.read != null) {
                    for (long id : pack.read.id) {
                        reads.add(id);
                    }
                } else if (pack.target == 1) {
                    send(Long.parseLong(pack.to), json);
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            if (uid != null) {
                users.remove(uid, ctx.channel());
            }
        }
    }
}
