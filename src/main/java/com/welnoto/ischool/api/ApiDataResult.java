/*
 * Adds a data payload, typed by T, to the result code and message.
 */
package com.welnoto.ischool.api;

public class ApiDataResult<T> extends ApiResult {
    public T data;
}
