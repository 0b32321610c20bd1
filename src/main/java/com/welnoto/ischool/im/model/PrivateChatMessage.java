/*
 * A private chat message; SXPacketListener leaves fromUser and toUser unset.
 */
package com.welnoto.ischool.im.model;

import com.welnoto.ischool.model.User;

public class PrivateChatMessage extends ShouxinerMessage {
    public User fromUser;
    public User toUser;
}
