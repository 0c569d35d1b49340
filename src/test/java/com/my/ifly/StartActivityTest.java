/*
 * Robolectric tests of StartActivity. They cover the timing of its splash window, its static
 * permission entry points, its forwarding of lifecycle events to MCSLifecycle, and its immersive
 * full-screen flags. setUp builds a resumed activity and tearDown destroys it unless the test
 * already did. Time advances only through idleFor on the paused main looper. Permission answers
 * are collected in order into mResults through mCallback, so each test asserts the exact sequence
 * of callbacks.
 */
package com.my.ifly;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;

import com.my.ifly.tools.Tools;
import com.my.mcsocial.MCSLifecycle;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest
{
    private ActivityController<StartActivity> mController;
    private StartActivity mActivity;
    /**
     * Holds callback results in arrival order; a fresh list is created for each test instance.
     */
    private final List<Boolean> mResults = new ArrayList<>();
    private final StartActivity.RequestPermissionCallback mCallback = new StartActivity.RequestPermissionCallback()
    {
        @Override
        public void OnPermissionsResult(boolean result)
        {
            mResults.add(result);
        }
    };

    @Before
    public void setUp()
    {
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown()
    {
        // Destroying twice would fail, and some tests destroy the activity themselves.
        if (!mActivity.isDestroyed())
            mController.pause().stop().destroy();
    }

    private static void idleFor(long ms)
    {
        // Moves the paused looper's clock forward and runs every task that falls due within that
        // time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The views shown in windows of their own over the game's window. */
    private List<View> splashViews()
    {
        // The splash is a view added to the WindowManager beside the activity's own window, so it
        // is found through the shadow's view list.
        WindowManager wm = (WindowManager) mActivity.getBaseContext().getSystemService(Context.WINDOW_SERVICE);
        List<View> views = new ArrayList<>();
        for (View view : ((ShadowWindowManagerImpl) shadowOf(wm)).getViews())
            if (view != mActivity.getWindow().getDecorView() && view.isShown())
                views.add(view);
        return views;
    }

    @Test
    public void splashShowsAfter100msAndHidesAfterAutoSplashTime()
    {
        assertTrue(splashViews().isEmpty());
        idleFor(100);
        // The splash is posted with a 100 ms delay, so it appears exactly once that much time has
        // passed.
        assertEquals(1, splashViews().size());
        // 100 ms have already elapsed, so only the rest of autoSplashTime is waited here.
        idleFor(mActivity.getResources().getInteger(R.integer.autoSplashTime) - 100);
        assertTrue(splashViews().isEmpty());

        // Back from the background: no splash again.
        mController.pause().stop().restart().start().resume();
        idleFor(200);
        assertTrue(splashViews().isEmpty());
    }

    @Test
    public void hideSplashScreenWaitsForMinSplashTime()
    {
        int minSplashTime = mActivity.getResources().getInteger(R.integer.minSplashTime);
        idleFor(100);
        StartActivity.HideSplashScreen();
        // The hide request comes right after the splash appears, so it must still be waiting at
        // half of minSplashTime.
        idleFor(minSplashTime / 2);
        assertEquals(1, splashViews().size());
        idleFor(minSplashTime / 2);
        assertTrue(splashViews().isEmpty());
    }

    @Test
    public void activityDestroyedWhileTheHideWaits()
    {
        idleFor(100);
        StartActivity.HideSplashScreen();
        mController.pause().stop().destroy();
        // The delayed hide runs after destruction. The test passes only if that neither throws nor
        // leaves a splash window.
        idleFor(mActivity.getResources().getInteger(R.integer.minSplashTime));
        assertTrue(splashViews().isEmpty());
    }

    @Test
    public void requestPermissionGrantedAnswersAtOnce()
    {
        shadowOf(mActivity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Tools.NeedRequestPermission(Manifest.permission.CAMERA, mCallback);
        StartActivity.RequestPermission(Manifest.permission.CAMERA, mCallback);
        // idleFor(0) runs only tasks already due, such as callbacks posted at once.
        idleFor(0);
        // Once granted, the need check answers false and the request answers true without asking
        // the system.
        assertEquals(List.of(false, true), mResults);
        // No system request was made, because the permission was already held.
        assertNull(shadowOf(mActivity).getLastRequestedPermission());
    }

    @Test
    public void requestPermissionAsksTheSystemAndReportsItsAnswer()
    {
        Tools.NeedRequestPermission(Manifest.permission.CAMERA, mCallback);
        Tools.RequestPermission(Manifest.permission.CAMERA, mCallback);
        idleFor(0);
        // Only the need check has answered so far; the request callback waits for the system's
        // answer.
        assertEquals(List.of(true), mResults);
        int requestCode = shadowOf(mActivity).getLastRequestedPermission().requestCode;

        // A denial is reported as false.
        mActivity.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_DENIED });
        // Answered once only.
        mActivity.onRequestPermissionsResult(requestCode, new String[] { Manifest.permission.CAMERA }, new int[] { PackageManager.PERMISSION_GRANTED });
        assertEquals(List.of(true, false), mResults);
    }

    @Test
    public void lifecycleReachesTheSocialLibrary()
    {
        // Resuming the activity must register it as the current activity of the social library.
        assertSame(mActivity, MCSLifecycle.currentActivity());
        final List<Integer> results = new ArrayList<>();
        MCSLifecycle.ActivityResultListener listener = new MCSLifecycle.ActivityResultListener()
        {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data)
            {
                results.add(requestCode);
            }
        };
        MCSLifecycle.registerResultListener(listener);
        // Request code 77 has no meaning beyond being checked on the listener side.
        mActivity.onActivityResult(77, Activity.RESULT_OK, null);
        // The listener is removed before the assertion, so this static registration cannot leak
        // into other tests.
        MCSLifecycle.unregisterResultListener(listener);
        assertEquals(List.of(77), results);

        mController.pause().stop();
        // Stopping clears the current activity, and resuming sets it again.
        assertNull(MCSLifecycle.currentActivity());
        mController.restart().start().resume();
        assertSame(mActivity, MCSLifecycle.currentActivity());
    }

    @Test
    public void focusKeepsImmersiveFullScreen()
    {
        mActivity.onWindowFocusChanged(true);
        int flags = mActivity.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN,
                flags & (View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN));
    }
}
