package com.welnoto.ischool.common;

/**
 * A running asynchronous call; a cancelled call delivers nothing.
 */
public interface IAsyncResult {
    void cancel();
}
