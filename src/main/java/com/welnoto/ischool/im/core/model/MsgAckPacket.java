/*
 * Acknowledges one received message; NettyPushService sends one for each MessagePacket, echoing
 * that packet's id.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * Acknowledges a message by its id: an eight-byte frame.
 */
public class MsgAckPacket extends PacketHeader {
    private int mMessageId;

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    @Override
    public String toString() {
        setLength((short) 8);
        setType(PACKET_TYPE_MSG_ACK);
        // The id follows the header as four big-endian bytes, one char per byte.
        return super.toString() + ByteHelper.toChars(ByteHelper.toByteArray(mMessageId, 4));
    }
}
