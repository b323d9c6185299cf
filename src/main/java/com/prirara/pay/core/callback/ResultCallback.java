/*
 * A request's answer: the parsed data, or a failure code and message.
 */
package com.prirara.pay.core.callback;

/**
 * One request's outcome.
 */
public interface ResultCallback<T> {
    void onSuccess(T data);

    void onFailed(int code, String msg);
}
