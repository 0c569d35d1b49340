/*
 * Runnable command that is queued or submitted and reports a typed result to a callback.
 */
package com.my.tracker.async.commands;

import java.util.concurrent.Future;

public interface Command<T> extends Runnable {

    interface Callback<T> {
        void onResult(T result);
    }

    void setCallback(Callback<T> callback);
    void enqueue();
    Future<?> submit();
}
