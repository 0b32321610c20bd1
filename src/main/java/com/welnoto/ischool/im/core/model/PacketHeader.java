/*
 * Common four-byte header for every packet type: a two-byte length, a flags byte packing a flag
 * nibble over a version nibble, and a type byte whose low nibble the codec switches on. toString
 * renders these four bytes as four chars, one per byte. Subclasses can then append their body, and
 * the encoder narrows the chars back to bytes.
 */
package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

import java.io.Serializable;

public class PacketHeader implements Serializable {
    // 消息类型
    public final static byte PACKET_TYPE_CTRL = 0X01;
    public final static byte PACKET_TYPE_MESSAGE = 0X02;
    public final static byte PACKET_TYPE_MSG_ACK = 0X03;
    public final static byte PACKET_TYPE_HEART_BEAT = 0X04;

    public final static byte FLAG_MESSAGE_LENGTH = 0X1;

    public final static byte FLAG_MESSAGE_POSITION = 0X0;

    // 心跳包的标志
    public final static byte FLAG_HEARTBEAT_SEND = 0X0;

    // 回复心跳包的标志
    public final static byte FLAG_HEARTBEAT_ACK = 0X1;

    // 发送的消息包版本号
    public static final byte VERSION = 0X1;

    static final long serialVersionUID = 1L;

    short mLength;

    byte mFlag;

    // 版本号
    byte mVersion = VERSION;

    byte mType;

    public short getLength() {
        return mLength;
    }

    public void setLength(short length) {
        mLength = length;
    }

    public byte getFlag() {
        return mFlag;
    }

    public void setFlag(byte flag) {
        mFlag = flag;
    }

    public byte getVersion() {
        return mVersion;
    }

    public void setVersion(byte version) {
        mVersion = version;
    }

    public byte getType() {
        return mType;
    }

    public void setType(byte type) {
        mType = type;
    }

    /**
     * Inverse of getFlags: the low nibble goes to the version and the high nibble to the flag,
     * e.g. 0x11 gives flag 1 and version 1.
     */
    public void setFlags(byte flags) {
        mVersion = (byte) (flags & 0X0F);
        mFlag = (byte) ((flags >>> 4) & 0X0F);
    }

    public byte getFlags() {
        // Both fields must fit in four bits to round-trip; flag 1 with version 1 gives 0x11.
        return (byte) ((mFlag << 4) | mVersion);
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        // The length goes first as two bytes from ByteHelper. Each byte, even a negative one, is
        // widened to a char so that the encoder's byte cast recovers it.
        byte[] arr = ByteHelper.toByteArray(mLength, 2);
        for (int i = 0; i < arr.length; i++) {
            buffer.append((char) arr[i]);
        }

        buffer.append((char) getFlags()).append((char) mType);

        return buffer.toString();
    }
}
