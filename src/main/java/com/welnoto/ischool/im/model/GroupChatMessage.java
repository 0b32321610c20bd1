package com.welnoto.ischool.im.model;

/**
 * A group message: to is the group id, gver the group's version.
 */
public class GroupChatMessage extends ShouxinerMessage {
    public int gver;
    public ChatGroup group;
}
