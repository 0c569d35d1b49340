// Stand-in for the MRGS SDK's main service (the maker's SDK and its servers are not available):
// sessions and analytics are written to the Android log, the push service is a local call.
package ru.mail.mrgservice;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import ru.mail.mrgservice.advertising.MRGSAdvert;

public class MRGService
{
    private static final String TAG = "MRGService";

    private static Context sAppContext;
    private static MRGService sInstance;

    private final MRGSAdvert mAdvertising = new MRGSAdvert();
    private MRGSPushNotificationHandler.MRGSPushNotificationDelegate mPushDelegate;

    public static void setAppContext(Context context)
    {
        sAppContext = context;
    }

    static Context getAppContext()
    {
        return sAppContext;
    }

    /** Starts a new service; there is no server, so the server data delegate is never called. */
    public static void service(Activity activity, MRGSServerData.MRGSServerDataDelegate delegate, String appId, String secret)
    {
        sInstance = new MRGService();
        Log.d(TAG, "service for app " + appId);
    }

    /** Null until service() has run. */
    public static MRGService instance()
    {
        return sInstance;
    }

    public void onStart(Activity activity)
    {
        Log.d(TAG, "onStart " + activity.getClass().getSimpleName());
    }

    public void onStop(Activity activity)
    {
        Log.d(TAG, "onStop " + activity.getClass().getSimpleName());
    }

    public static void markUserAsCheater(int rule, int isCheater, String arg)
    {
        Log.d(TAG, "cheater rule " + rule + " " + isCheater + " " + arg);
    }

    public void sendGAEvent(String category, String action, String value, long cost)
    {
        Log.d(TAG, "GA event " + category + " " + action + " " + value + " " + cost);
    }

    public void sendGAScreen(String name)
    {
        Log.d(TAG, "GA screen " + name);
    }

    public void sendGASocEvent(String network, String action, String target)
    {
        Log.d(TAG, "GA social " + network + " " + action + " " + target);
    }

    public void sendGATimings(String category, long time, String name, String label)
    {
        Log.d(TAG, "GA timing " + category + " " + time + " " + name + " " + label);
    }

    public MRGSAdvert getMRGSAdvertising()
    {
        return mAdvertising;
    }

    public MRGSAdvert createMRGSAdvertising(boolean video)
    {
        return new MRGSAdvert();
    }

    public void initPush(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate)
    {
        mPushDelegate = delegate;
    }

    /** Stands for the push service: hands a remote push to the delegate on the main thread. */
    public void deliverPush(final int id, final String title, final String message)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                if (mPushDelegate != null)
                    mPushDelegate.receivedNotification(id, title, message, false);
            }
        });
    }
}
