package com.welnoto.ischool.im.model;

/**
 * A message for the app; as such it is a protocol message (target 4) opening uri.
 */
public class ShouxinerMessage {
    public int target;
    public String from;
    public String to;
    public String uri;
    public String msg;
}
