/*
 * A callback with only a completion method and no error path.
 */
package com.welnoto.ischool.common;

public interface IAsyncComplete<T> {
    void onComplete(T result);
}
