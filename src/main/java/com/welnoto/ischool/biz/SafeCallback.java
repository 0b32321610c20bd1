package com.welnoto.ischool.biz;

import com.welnoto.ischool.api.ApiDataResult;
import com.welnoto.ischool.common.IAsyncCallback;

/**
 * Hands the data of an accepted answer to the callback, and null for a refused or failed call.
 */
class SafeCallback<T> implements IAsyncCallback<ApiDataResult<T>> {
    private final IAsyncCallback<T> callback;

    SafeCallback(IAsyncCallback<T> callback) {
        this.callback = callback;
    }

    @Override
    public void onComplete(ApiDataResult<T> result) {
        callback.onComplete(result.resultCode == 0 ? result.data : null);
    }

    @Override
    public void onError(ErrorInfo error) {
        callback.onComplete(null);
    }
}
