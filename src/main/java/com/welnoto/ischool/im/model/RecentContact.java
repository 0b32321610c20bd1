package com.welnoto.ischool.im.model;

import java.io.Serializable;

/**
 * A conversation on the recent list: contactType 0 private, 1 public account, 2 group.
 */
public class RecentContact implements Serializable {
    public int contactType;
    public String contactId;
    public String contactName;
    public String icon;
    public int newMessageCount;
    public String lastMessage;
}
