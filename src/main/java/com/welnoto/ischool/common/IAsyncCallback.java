package com.welnoto.ischool.common;

/**
 * The result of an asynchronous call, delivered on the main thread.
 */
public interface IAsyncCallback<T> {
    void onComplete(T result);

    void onError(ErrorInfo error);

    class ErrorInfo {
        public Throwable error;

        public ErrorInfo(Throwable error) {
            this.error = error;
        }

        @Override
        public String toString() {
            return String.valueOf(error);
        }
    }
}
