package com.welnoto.ischool.im.core.model;

import com.welnoto.ischool.im.core.ByteHelper;

/**
 * Heartbeat: an eight-byte frame with flag FLAG_HEARTBEAT_SEND, answered with the same id and
 * FLAG_HEARTBEAT_ACK.
 */
public class HeartBeatPacket extends PacketHeader {
    private int mHeartbeatId;

    public void setHeartbeatId(int heartbeatId) {
        mHeartbeatId = heartbeatId;
    }

    @Override
    public String toString() {
        setLength((short) 8);
        setType(PACKET_TYPE_HEART_BEAT);
        return super.toString() + ByteHelper.toChars(ByteHelper.toByteArray(mHeartbeatId, 4));
    }
}
