// Stand-in for Play's expansion-file downloader library (not served by any registry): starts
// the download service when the expansion file is missing, and connects a client to it over
// Messengers (the service sends its state to the client's messenger).
package com.google.android.vending.expansion.downloader;

import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;

import java.io.File;

public class DownloaderClientMarshaller
{
    public static final int NO_DOWNLOAD_REQUIRED = 0;
    /** The service was started; it asks the licence check for the file's address first. */
    public static final int LVL_CHECK_REQUIRED = 1;

    private static final int MSG_STATE_CHANGED = 1;

    /**
     * Starts serviceClass unless main.<versionCode>.<package>.obb is already in the obb dir.
     * The stand-in service posts no notification, so the notification's pendingIntent is not used.
     */
    public static int startDownloadServiceIfRequired(Context context, PendingIntent pendingIntent, Class<?> serviceClass)
            throws PackageManager.NameNotFoundException
    {
        String packageName = context.getPackageName();
        int versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        File obbFile = new File(context.getObbDir(), "main." + versionCode + "." + packageName + ".obb");
        if (obbFile.exists())
        {
            return NO_DOWNLOAD_REQUIRED;
        }

        context.startService(new Intent(context, serviceClass));
        return LVL_CHECK_REQUIRED;
    }

    public static IStub CreateStub(final IDownloaderClient client, final Class<?> serviceClass)
    {
        return new IStub()
        {
            private boolean mBound;

            private final Messenger mMessenger = new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback()
            {
                @Override
                public boolean handleMessage(Message msg)
                {
                    // Only state changes arrive; unlike the library's client stub, progress never
                    // reaches client.onDownloadProgress.
                    if (msg.what != MSG_STATE_CHANGED)
                    {
                        return false;
                    }
                    client.onDownloadStateChanged(msg.arg1);
                    return true;
                }
            }));

            private final ServiceConnection mConnection = new ServiceConnection()
            {
                @Override
                public void onServiceConnected(ComponentName name, IBinder service)
                {
                    client.onServiceConnected(new Messenger(service));
                }

                @Override
                public void onServiceDisconnected(ComponentName name)
                {
                }
            };

            @Override
            public void connect(Context context)
            {
                mBound = context.bindService(new Intent(context, serviceClass), mConnection, Context.BIND_AUTO_CREATE);
            }

            @Override
            public void disconnect(Context context)
            {
                if (mBound)
                {
                    context.unbindService(mConnection);
                    mBound = false;
                }
            }

            @Override
            public Messenger getMessenger()
            {
                return mMessenger;
            }
        };
    }

    /** Service side: tells the client's messenger of a new state. */
    public static void sendState(Messenger client, int state)
    {
        send(client, Message.obtain(null, MSG_STATE_CHANGED, state, 0));
    }

    private static void send(Messenger messenger, Message msg)
    {
        try
        {
            messenger.send(msg);
        }
        catch (android.os.RemoteException e)
        {
            e.printStackTrace();
        }
    }
}
