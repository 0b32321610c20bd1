/*
 * A chat group; only its name is read, as a conversation's name.
 */
package com.welnoto.ischool.im.model;

public class ChatGroup {
    public String name;
}
