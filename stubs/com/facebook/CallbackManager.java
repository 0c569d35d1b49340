// Stand-in for the Facebook SDK's CallbackManager (Facebook's services can't be had here): hands
// the activity results of the stand-in sign-in and dialog screen to whoever registered for their
// request codes.
package com.facebook;

import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class CallbackManager
{
    public interface Callback
    {
        boolean onActivityResult(int resultCode, Intent data);
    }

    public static class Factory
    {
        public static CallbackManager create()
        {
            return new CallbackManager();
        }
    }

    private final Map<Integer, Callback> mCallbacks = new HashMap<>();

    /** A later registration for the same request code replaces the earlier one. */
    public void registerCallback(int requestCode, Callback callback)
    {
        mCallbacks.put(requestCode, callback);
    }

    /** Returns whether a callback took the result. */
    public boolean onActivityResult(int requestCode, int resultCode, Intent data)
    {
        Callback callback = mCallbacks.get(requestCode);
        return callback != null && callback.onActivityResult(resultCode, data);
    }
}
