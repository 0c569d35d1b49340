// Stand-in for Google Play services' PendingResult (Play services are not served here): the
// stand-in's calls finish at once, and the result is delivered to the callback on the main thread.
package com.google.android.gms.common.api;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.TimeUnit;

public class PendingResult<R extends Result> {
    private final R mResult;

    public PendingResult(R result) {
        mResult = result;
    }

    public void setResultCallback(final ResultCallback<R> callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(mResult);
            }
        });
    }

    /** The result is already there, so it always comes within the time. */
    public void setResultCallback(ResultCallback<R> callback, long time, TimeUnit unit) {
        setResultCallback(callback);
    }
}
