/*
 * Callback for an asynchronous operation that reports only success and a message.
 */
package com.taltetro.commom;

public interface AsyncCompleteBlockEx {
    void onComplete(boolean success, String msg);
}
