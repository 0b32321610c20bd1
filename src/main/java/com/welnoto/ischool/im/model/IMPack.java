package com.welnoto.ischool.im.model;

/**
 * The JSON a message packet carries: a message for the app (target 1 private, 2 group, 3 public
 * account, 4 protocol) or, in read, a read receipt.
 */
public class IMPack {
    public int target;
    public String from;
    public String to;
    public int gver;
    public String uri;
    public String msg;
    public ReadMessage read;
}
