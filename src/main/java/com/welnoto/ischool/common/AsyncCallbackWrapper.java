package com.welnoto.ischool.common;

/**
 * An IAsyncCallback whose callers override only what they need.
 */
public class AsyncCallbackWrapper<T> implements IAsyncCallback<T> {
    @Override
    public void onComplete(T result) {
    }

    @Override
    public void onError(ErrorInfo error) {
    }
}
