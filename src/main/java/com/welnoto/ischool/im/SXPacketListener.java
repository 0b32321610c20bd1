/*
 * Maps a parsed IMPack to the message class for its target: 1 private, 2 group, 3 public account,
 * 4 plain message. Then it copies the shared fields across; for groups it also copies gver.
 */
package com.welnoto.ischool.im;

import com.welnoto.ischool.im.model.GroupChatMessage;
import com.welnoto.ischool.im.model.IMPack;
import com.welnoto.ischool.im.model.PrivateChatMessage;
import com.welnoto.ischool.im.model.PublishMessage;
import com.welnoto.ischool.im.model.ShouxinerMessage;

/**
 * Turns a received IMPack into the message its target names.
 */
public class SXPacketListener {
    private static final SXPacketListener INSTANCE = new SXPacketListener();

    public static SXPacketListener getInstance() {
        return INSTANCE;
    }

    /**
     * Returns null for a target other than 1 to 4.
     */
    public ShouxinerMessage processPacket(IMPack pack) {
        ShouxinerMessage message;
        // Any other target returns null before any field is copied.
        switch (pack.target) {
            case 1:
                message = new PrivateChatMessage();
                break;
            case 2:
                GroupChatMessage group = new GroupChatMessage();
                group.gver = pack.gver;
                message = group;
                break;
            case 3:
                message = new PublishMessage();
                break;
            case 4:
                message = new ShouxinerMessage();
                break;
            default:
                return null;
        }
        // The same five fields are copied for every known target.
        message.target = pack.target;
        message.from = pack.from;
        message.to = pack.to;
        message.uri = pack.uri;
        message.msg = pack.msg;
        return message;
    }
}
