/*
 * Writes an outgoing packet as bytes, taking its toString() form, whose first four chars each
 * carry one header byte as built by PacketHeader.toString. The type nibble in the fourth char
 * decides how the rest is written. Control bodies are encoded as UTF-8, while message,
 * acknowledgement and heartbeat bodies are narrowed to bytes one char at a time. Any other type
 * gets only the four header bytes.
 */
package com.welnoto.ischool.im.core.filter;

import android.util.Log;

import com.welnoto.ischool.im.core.model.PacketHeader;

import io.netty.buffer.ByteBuf;
import io.netty.channel.ChannelHandlerContext;
import io.netty.handler.codec.MessageToByteEncoder;

public class SXIMEncoder extends MessageToByteEncoder<Object> {
    private static final String TAG = SXIMEncoder.class.getSimpleName();

    @Override
    protected void encode(ChannelHandlerContext ctx, Object msg, ByteBuf out) throws Exception {
        Log.d(TAG, "encode");
        // Casting each char to byte keeps its low eight bits, which undoes the byte-to-char
        // widening in PacketHeader.toString; byte 0xFF becomes char 0xFFFF and comes back as 0xFF.
        char[] chars = msg.toString().toCharArray();

        if (chars.length < 4) {
            Log.e(TAG, "Encode lose packet header");
            return;
        }
        byte[] head = new byte[4];

        for (int i = 0; i < head.length; i++) {
            head[i] = (byte) chars[i];
        }

        out.writeBytes(head);

        if ((head[3] & 0x0F) == PacketHeader.PACKET_TYPE_CTRL) {
            // Control bodies may hold non-ASCII text, so they are encoded as UTF-8, matching the
            // byte count that CtrlPacket.toString put into the length.
            byte[] body = msg.toString().substring(4).getBytes("UTF-8");
            out.writeBytes(body);
        } else if ((head[3] & 0x0F) == PacketHeader.PACKET_TYPE_MESSAGE) {
            if (chars.length < 12) {
                Log.e(TAG, "Encode lose msg header");
                return;
            }
            byte[] body = new byte[chars.length - 4];

            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) chars[i + 4];
            }

            out.writeBytes(body);
        } else if ((head[3] & 0x0F) == PacketHeader.PACKET_TYPE_MSG_ACK) {
            if (chars.length < 8) {
                Log.e(TAG, "Encode lose msg ack header");
                return;
            }

            // Only chars 4-7 are written, and anything past the eighth char is dropped.
            byte[] body = new byte[4];

            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) chars[i + 4];
            }

            out.writeBytes(body);

        } else if ((head[3] & 0x0F) == PacketHeader.PACKET_TYPE_HEART_BEAT) {
            if (chars.length < 8) {
                Log.e(TAG, "Encode lose msg heartbeat header");
                return;
            }

            // As with acknowledgements, exactly four body bytes follow the header.
            byte[] body = new byte[4];

            for (int i = 0; i < body.length; i++) {
                body[i] = (byte) chars[i + 4];
            }

            out.writeBytes(body);
        }
    }

}
