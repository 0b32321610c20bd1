package com.welnoto.ischool.model;

/**
 * A child of the parent, as the message screens list it.
 */
public class NewChildInfo {
    public long uid;
    public String username;
    public String avatar;
}
