/*
 * Checks the IM frame encoder and decoder through Netty's EmbeddedChannel, without a socket:
 * encode() pushes packets through SXIMEncoder and joins its output, and decode() feeds bytes to
 * SXIMDecoder and takes the first packet out. Round trips compare the hex of a packet's encoding
 * with the hex of its decoded-and-re-encoded copy, and further tests feed split, joined and short
 * frames to the decoder.
 */
package com.welnoto.ischool.im;

import com.welnoto.ischool.im.core.filter.SXIMDecoder;
import com.welnoto.ischool.im.core.filter.SXIMEncoder;
import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class ImCodecTest {
    /**
     * Package-visible so NettyPushServiceTest can build raw frames for its own socket.
     */
    static ByteBuf encode(Object... packets) {
        EmbeddedChannel ch = new EmbeddedChannel(new SXIMEncoder());
        ch.writeOutbound(packets);
        ByteBuf out = Unpooled.buffer();
        // The encoder may emit several buffers; they are copied into one so callers get a single
        // byte sequence.
        for (ByteBuf b; (b = ch.readOutbound()) != null; ) out.writeBytes(b);
        return out;
    }

    private static <T> T decode(ByteBuf bytes) {
        EmbeddedChannel ch = new EmbeddedChannel(new SXIMDecoder());
        ch.writeInbound(bytes);
        return ch.readInbound();
    }

    private static void assertRoundTrip(String hex, Object packet) {
        ByteBuf bytes = encode(packet);
        assertEquals(hex, ByteBufUtil.hexDump(bytes));
        // Re-encoding the decoded packet must give the same bytes, so every encoded field survives
        // decoding.
        assertEquals(hex, ByteBufUtil.hexDump(encode((Object) decode(bytes))));
    }

    @Test
    public void roundTripsEachType() {
        CtrlPacket ctrl = new CtrlPacket();
        ctrl.put("stream.start", "7");
        // The first two bytes hold the whole frame length: 0x0013 is 19, four header bytes plus
        // the 15 bytes of stream.start=7 with its newline.
        assertRoundTrip("00130101" + ByteBufUtil.hexDump("stream.start=7\n".getBytes()), ctrl);
        assertEquals(CtrlPacket.CTRL_TYPE_HANDSHAKED, ((CtrlPacket) decode(encode(ctrl))).getCTRLType());
        CtrlPacket chinese = new CtrlPacket();
        chinese.put("nick", "王芳");
        ByteBuf frame = encode(chinese);
        // The length counts encoded bytes, not characters, which matters for multibyte text such
        // as 王芳.
        assertEquals(frame.readableBytes(), frame.getShort(0));
        assertEquals("王芳", ((CtrlPacket) decode(frame)).get("nick"));

        MessagePacket message = new MessagePacket();
        message.setMessageId(258);
        message.setMessagePosition(-1);
        message.setMessage(new byte[] {(byte) 0xE4, 0, 0x7F});
        // 0x000f is 15 bytes: four of header, 00000102 for id 258, ffffffff for position -1, then
        // the three message bytes unchanged.
        assertRoundTrip("000f010200000102ffffffffe4007f", message);

        HeartBeatPacket heartbeat = new HeartBeatPacket();
        heartbeat.setHeartbeatId(-2);
        heartbeat.setFlag(PacketHeader.FLAG_HEARTBEAT_ACK);
        // Id -2 is written as the four bytes fffffffe after the four header bytes, eight in all.
        assertRoundTrip("00081104fffffffe", heartbeat);

        MsgAckPacket ack = new MsgAckPacket();
        ack.setMessageId(0xF0000100);
        assertEquals("00080103f0000100", ByteBufUtil.hexDump(encode(ack)));
        // The encoder writes all four id bytes, but the decoded id is 256, only the low bits, so
        // this pair is not a round trip.
        assertEquals(256, ((MsgAckPacket) decode(encode(ack))).getMessageId());
    }

    @Test
    public void waitsForSplitFrameAndSplitsJoinedFrames() {
        MsgAckPacket first = new MsgAckPacket();
        first.setMessageId(1);
        MsgAckPacket second = new MsgAckPacket();
        second.setMessageId(2);
        // Two 8-byte acks back to back, 16 bytes in all.
        ByteBuf bytes = encode(first, second);
        EmbeddedChannel ch = new EmbeddedChannel(new SXIMDecoder());
        ch.writeInbound(bytes.readRetainedSlice(1));
        // After 1 and then 5 bytes, six of the first eight-byte frame have arrived, so nothing is
        // decoded yet.
        ch.writeInbound(bytes.readRetainedSlice(5));
        assertNull(ch.readInbound());
        // The last 10 bytes complete the first frame and carry the whole second, and both come out
        // in order.
        ch.writeInbound(bytes);
        assertEquals(1, ((MsgAckPacket) ch.readInbound()).getMessageId());
        assertEquals(2, ((MsgAckPacket) ch.readInbound()).getMessageId());
    }

    @Test
    public void dropsMessageFrameShorterThanTwelveAndDecodesTheNext() {
        MsgAckPacket ack = new MsgAckPacket();
        ack.setMessageId(3);
        // An 8-byte frame that starts like a message frame (01 02) is shorter than the 12 bytes a
        // message needs, four header plus id plus position; the decoder skips it and returns the
        // ack behind it.
        ByteBuf bytes = Unpooled.wrappedBuffer(Unpooled.wrappedBuffer(new byte[] {0, 8, 1, 2, 0, 0, 0, 1}), encode(ack));
        assertEquals(3, ((MsgAckPacket) decode(bytes)).getMessageId());
    }
}
