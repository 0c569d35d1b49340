package com.my.mcsocial;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work on a background thread or on the main thread.
 */
class MCSThreadUtil {

    /**
     * Threads are made as needed and idle ones reused, with no limit on their number.
     */
    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

    static void invokeInBackground(Runnable runnable) {
        mExecutor.execute(runnable);
    }

    static void invokeOnMainThread(Runnable runnable) {
        // Always posted, even from the main thread, so the runnable runs later and never inline.
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
