/*
 * Callback for an asynchronous operation that reports success, a typed result and a message.
 */
package com.taltetro.commom;

public interface AsyncCompleteBlock<T> {
    void onComplete(boolean success, T obj, String returnMsg);
}
