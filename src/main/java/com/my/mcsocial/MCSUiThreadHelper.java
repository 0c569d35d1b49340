/*
 * Posts a social's callbacks to the main looper, passing the owning social as their first
 * argument.
 */
package com.my.mcsocial;

import android.content.Context;
import android.os.Handler;

/**
 * Delivers the results of a social's operations on the main thread.
 */
class MCSUiThreadHelper {

    private final Handler mHandler;
    private final MCSocial mSocial;

    MCSUiThreadHelper(Context context, MCSocial social) {
        // Bound to the main looper whatever thread builds the helper, so posted callbacks run
        // there.
        mHandler = new Handler(context.getMainLooper());
        mSocial = social;
    }

    void invokeCustom(Runnable runnable) {
        mHandler.post(runnable);
    }

    void invokeUserSuccess(final MCSocial.UserCallback callback, final MCSUser user) {
        // Posting means the callback runs later, after the caller returns.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(mSocial, user);
            }
        });
    }

    void invokeUserError(final MCSocial.UserCallback callback, final MCSocialException ex) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(mSocial, ex);
            }
        });
    }
}
