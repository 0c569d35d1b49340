/*
 * Runs a command's work on one shared background thread and delivers its result to a callback on
 * the main thread. run calls the subclass's performWork, which sets result, then posts a
 * main-looper task that passes result to the callback if one is set. enqueue and submit feed the
 * same static single-thread executor, so commands of all subclasses run one at a time in the order
 * they were handed in.
 */
package com.my.tracker.async.commands;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.my.tracker.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public abstract class AsyncCommand<T> implements Command<T> {

    private static final ExecutorService executor = Executors.newSingleThreadExecutor();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    T result;

    Command.Callback<T> callback;
    final Context appContext;

    @Override
    public synchronized final void setCallback(Command.Callback<T> callback) {
        this.callback = callback;
    }

    AsyncCommand(Context context) {
        this.appContext = context.getApplicationContext();
    }

    @Override
    public final void run() {
        performWork();

        synchronized (this) {
            if (this.callback != null) {
                // Deliver the result on the main thread
                mainHandler.post(new Runnable() {
                    @Override
                    public final void run() {
                        // Checked again under the lock because setCallback may clear the callback
                        // after the task was posted but before the main thread runs it.
                        synchronized (AsyncCommand.this) {
                            if (AsyncCommand.this.callback != null) {
                                AsyncCommand.this.callback.onResult(result);
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public final void enqueue() {
        Logger.log("add command to executor");
        executor.execute(this);
    }

    @Override
    public final Future<?> submit() {
        return executor.submit(this);
    }

    protected abstract void performWork();
}
