package com.welnoto.ischool.im.model;

/**
 * Read receipt: the ids of the messages read.
 */
public class ReadMessage {
    public long[] id;
}
