/*
 * Turns a Netty byte stream into packet objects. decode waits until the two-byte big-endian length
 * prefix and that many bytes are buffered, copies exactly that frame out, and hands it to
 * mappingPacketObject. That method switches on the low four bits of byte 3 to build a control,
 * message, acknowledgement or heartbeat packet. Each packet carries the rebuilt length, the flags
 * byte split by PacketHeader.setFlags, and the raw type byte. The length counts the whole frame
 * including its header, so a heartbeat frame has length 8.
 */
package com.welnoto.ischool.im.core.filter;

import android.util.Log;

import com.welnoto.ischool.im.core.model.CtrlPacket;
import com.welnoto.ischool.im.core.model.HeartBeatPacket;
import com.welnoto.ischool.im.core.model.MessagePacket;
import com.welnoto.ischool.im.core.model.MsgAckPacket;
import com.welnoto.ischool.im.core.model.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.ByteToMessageDecoder;

import java.util.List;

public class SXIMDecoder extends ByteToMessageDecoder {
    private static final String TAG = SXIMDecoder.class.getSimpleName();

    @Override
    protected void decode(ChannelHandlerContext ctx, ByteBuf in, List<Object> out) throws Exception {
        Log.d(TAG, "decode");
        // 消息头4字节
        if (in.readableBytes() < 2) {
            Log.e(TAG, "ByteBuf readable bytes < 2");
            return;
        }

        // getShort peeks big-endian at the reader index without advancing it; bytes 0x80 0x00 read
        // as -32768 and the mask below turns that into 32768.
        int len = in.getShort(in.readerIndex());
        len = len & 0XFFFF; // 把有符号的short修改为无符号的整型

        if (len < 0) {
            Log.e(TAG, "Header length field < 0 : " + len);
            return;
        }

        // 确保当前可解码的字节流达到规定的长度(消息头中的长度)
        if (in.readableBytes() < len) {
            Log.e(TAG, "ByteBuf readable bytes length < header length field");
            return;
        }

        // The frame length includes the two length bytes, so data starts with them and every index
        // used in mappingPacketObject is relative to that start.
        byte[] data = new byte[len];
        in.readBytes(data);

        // A null result means the frame was too short for its type; its bytes are already
        // consumed, so the frame is dropped.
        Object packet = mappingPacketObject(data);
        if (packet != null) {
            out.add(packet);
        }
    }

    /**
     * Builds a packet from one complete frame, returns null when the frame is shorter than its
     * type needs, and throws for an unknown type.
     */
    private Object mappingPacketObject(byte[] recvBuffer) throws Exception {

        // 消息头
        if (recvBuffer.length < 4) {
            return null;
        }

        Log.e(TAG, "Decoder type: " + (recvBuffer[3] & 0x0F));

        // 控制消息
        if ((recvBuffer[3] & 0x0F) == PacketHeader.PACKET_TYPE_CTRL) {
            CtrlPacket ctrlPacket = new CtrlPacket();
            // Length is rebuilt from bytes 0 and 1, high byte first, e.g. 0x01 0x2C gives 300,
            // then narrowed back to short for the header field.
            int len = recvBuffer[0] & 0xFF;
            len = len << 8;
            len = len | (recvBuffer[1] & 0xFF);
            len = len & 0XFFFF; // 无符号整型
            ctrlPacket.setLength((short) len);
            // setFlags splits byte 2: the high nibble becomes the flag and the low nibble the
            // version.
            ctrlPacket.setFlags(recvBuffer[2]);
            ctrlPacket.setType(recvBuffer[3]);

            // 中文编码
            String kvStr = new String(recvBuffer, 4, recvBuffer.length - 4, "UTF-8");

            // The body is newline-separated key=value lines. A line without '=' or with an empty
            // value is skipped, and for "a=b=c" only "b" is stored because just pair[1] is kept.
            String[] keyValues = kvStr.split("\n");
            for (int i = 0; i < keyValues.length; i++) {
                String kv = keyValues[i];
                String[] pair = kv.split("=");
                if (pair.length >= 2) {
                    ctrlPacket.put(pair[0], pair[1]);
                }
            }

            // stream.start wins when both keys are present; with neither key the control type
            // stays null.
            if (ctrlPacket.containsKey("stream.start")) {
                ctrlPacket.setCTRLType(CtrlPacket.CTRL_TYPE_HANDSHAKED);
            } else if (ctrlPacket.containsKey("session.start")) {
                ctrlPacket.setCTRLType(CtrlPacket.CTRL_TYPE_AUTHED);
            }

            return ctrlPacket;
        }

        // 收取新消息
        if ((recvBuffer[3] & 0x0F) == PacketHeader.PACKET_TYPE_MESSAGE) {
            // 最短消息包长度12个字节
            if (recvBuffer.length < 12)
                return null;

            MessagePacket messagePacket = new MessagePacket();

            int len = recvBuffer[0] & 0xFF;
            len = len << 8;
            len = len | (recvBuffer[1] & 0xFF);
            len = len & 0XFFFF; // 无符号整型
            messagePacket.setLength((short) len);
            messagePacket.setFlags(recvBuffer[2]);
            messagePacket.setType(recvBuffer[3]);

            // Bytes 4-7 form the message id and bytes 8-11 the position, both big-endian, read in
            // one loop by offsetting i by 4; e.g. 00 00 01 00 gives 256.
            int msgId = 0;
            int pos = 0;
            for (int i = 4; i < 8; i++) {
                int bn = recvBuffer[i] & 0xFF;
                msgId = msgId << 8 | bn;

                int b = recvBuffer[i + 4] & 0xFF;
                pos = pos << 8 | b;
            }

            messagePacket.setMessageId(msgId);
            messagePacket.setMessagePosition(pos);

            // Everything after the 12-byte prefix is the message payload, which may be empty.
            byte[] message = new byte[recvBuffer.length - 12];
            for (int i = 0; i < message.length; i++) {
                message[i] = recvBuffer[12 + i];
            }
            messagePacket.setMessage(message);

            return messagePacket;
        }

        // 收到的消息确认包
        if ((recvBuffer[3] & 0x0F) == PacketHeader.PACKET_TYPE_MSG_ACK) {
            // Acknowledgement frames must be exactly 8 bytes; longer frames are rejected as well
            // as shorter ones.
            if (recvBuffer.length != 8)
                return null;

            MsgAckPacket ackPacket = new MsgAckPacket();

            int len = recvBuffer[0] & 0xFF;
            len = len << 8;
            len = len | (recvBuffer[1] & 0xFF);
            len = len & 0XFFFF; // 无符号整型
            ackPacket.setLength((short) len);
            ackPacket.setFlags(recvBuffer[2]);
            ackPacket.setType(recvBuffer[3]);

            // Only the low four bits of byte 4 enter the id, so bytes 1F 00 00 02 give 0x0F000002.
            int msgId = recvBuffer[4] & 0x0F;
            for (int i = 5; i < 8; i++) {
                msgId = msgId << 8;
                msgId = msgId | (recvBuffer[i] & 0xFF);
            }
            ackPacket.setMessageId(msgId);

            return ackPacket;
        }

        // 收到的心跳包
        if ((recvBuffer[3] & 0x0F) == PacketHeader.PACKET_TYPE_HEART_BEAT) {
            if (recvBuffer.length != 8)
                return null;

            HeartBeatPacket hbPacket = new HeartBeatPacket();

            int len = recvBuffer[0] & 0xFF;
            len = len << 8;
            len = len | (recvBuffer[1] & 0xFF);
            len = len & 0XFFFF; // 无符号整型
            hbPacket.setLength((short) len);
            hbPacket.setFlags(recvBuffer[2]);
            hbPacket.setType(recvBuffer[3]);

            // Heartbeat frames are also exactly 8 bytes, and bytes 4-7 give a big-endian id, e.g.
            // 00 00 00 05 gives 5.
            int hbId = 0;
            for (int i = 4; i < 8; i++) {
                int bn = recvBuffer[i] & 0xFF;
                hbId = hbId << 8 | bn;
            }

            hbPacket.setHeartbeatId(hbId);

            return hbPacket;
        }

        // Reached for any type nibble other than 1 to 4; the exception propagates out of decode
        // into the Netty pipeline.
        throw new Exception("Can't decode raw data!");
    }
}
