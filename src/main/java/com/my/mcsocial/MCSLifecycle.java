package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Receives the lifecycle events of the game activity: keeps the current activity and passes
 * activity results to the registered listeners.
 */
public class MCSLifecycle {

    /**
     * Holds an activity only between its start and its stop.
     */
    private static Activity mCurrentActivity;

    /**
     * Listeners may register from any thread and unregister themselves while being called; each
     * result goes to the listeners registered when it arrives.
     */
    private static final List<ActivityResultListener> mResultListeners = new CopyOnWriteArrayList<ActivityResultListener>();

    public static void onCreate(Activity activity) {
        // Set on create as well, so an activity is current before its onStart.
        mCurrentActivity = activity;
    }

    public static void onStart(Activity activity) {
        mCurrentActivity = activity;
    }

    /** A stopped activity is no longer current, unless another one has become current already. */
    public static void onStop(Activity activity) {
        // Compared by identity. For example, with A started, B started and then A stopped, B stays
        // current.
        if (mCurrentActivity == activity) {
            mCurrentActivity = null;
        }
    }

    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        MCSLog.v("MCSLifecycle.onActivityResult(%d, %d)", requestCode, resultCode);
        // Every listener gets every result, whatever its request code, and must filter for its
        // own. The list's snapshot iteration lets a listener unregister itself here without an
        // exception.
        for (ActivityResultListener listener : mResultListeners) {
            listener.onActivityResult(activity, requestCode, resultCode, data);
        }
    }

    /** The activity last created or started and not stopped since, or null. */
    public static Activity currentActivity() {
        return mCurrentActivity;
    }

    public static void registerResultListener(ActivityResultListener listener) {
        // Adding the same listener twice makes it called twice.
        mResultListeners.add(listener);
    }

    public static void unregisterResultListener(ActivityResultListener listener) {
        // Removes one registration; unknown listeners are ignored.
        mResultListeners.remove(listener);
    }

    public interface ActivityResultListener {
        void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);
    }
}
