package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * Message packet: header, message id and position (four bytes each), then the payload.
 */
public class MessagePacket extends PacketHeader {
    private int mMessageId;
    private int mMessagePosition;
    private byte[] mMessage = new byte[0];

    public int getMessageId() {
        return mMessageId;
    }

    public void setMessageId(int messageId) {
        mMessageId = messageId;
    }

    public void setMessagePosition(int position) {
        mMessagePosition = position;
    }

    public byte[] getMessage() {
        return mMessage;
    }

    public void setMessage(byte[] message) {
        mMessage = message;
    }

    /**
     * Sets the length to 12 plus the payload bytes and the type to message.
     */
    @Override
    public String toString() {
        setLength((short) (12 + mMessage.length));
        setType(PACKET_TYPE_MESSAGE);
        return super.toString() + ByteHelper.toChars(ByteHelper.toByteArray(mMessageId, 4))
                + ByteHelper.toChars(ByteHelper.toByteArray(mMessagePosition, 4)) + ByteHelper.toChars(mMessage);
    }
}
