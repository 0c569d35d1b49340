// Stand-in for Play's expansion-file downloader library (not served by any registry): carries a
// client's requests to the download service over the service's Messenger.
package com.google.android.vending.expansion.downloader;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

/**
 * Unlike the downloader library, where CreateStub gives an IStub wrapping the Messenger and abort
 * and status requests also travel, only pause, continue, flags and client updates are carried
 * here, and CreateStub returns the Messenger itself.
 */
public class DownloaderServiceMarshaller
{
    private static final int MSG_PAUSE = 1;
    private static final int MSG_CONTINUE = 2;
    private static final int MSG_SET_FLAGS = 3;
    private static final int MSG_CLIENT_UPDATED = 4;

    /** Client side: an IDownloaderService whose calls become messages to the service. */
    public static IDownloaderService CreateProxy(final Messenger service)
    {
        return new IDownloaderService()
        {
            @Override
            public void requestPauseDownload()
            {
                send(Message.obtain(null, MSG_PAUSE));
            }

            @Override
            public void requestContinueDownload()
            {
                send(Message.obtain(null, MSG_CONTINUE));
            }

            @Override
            public void setDownloadFlags(int flags)
            {
                send(Message.obtain(null, MSG_SET_FLAGS, flags, 0));
            }

            @Override
            public void onClientUpdated(Messenger clientMessenger)
            {
                Message msg = Message.obtain(null, MSG_CLIENT_UPDATED);
                msg.replyTo = clientMessenger;
                send(msg);
            }

            private void send(Message msg)
            {
                try
                {
                    service.send(msg);
                }
                catch (RemoteException e)
                {
                    e.printStackTrace();
                }
            }
        };
    }

    /** Service side: the Messenger that turns a client's messages back into calls on service. */
    public static Messenger CreateStub(final IDownloaderService service)
    {
        return new Messenger(new Handler(Looper.getMainLooper(), new Handler.Callback()
        {
            @Override
            public boolean handleMessage(Message msg)
            {
                switch (msg.what)
                {
                    case MSG_PAUSE:
                        service.requestPauseDownload();
                        return true;
                    case MSG_CONTINUE:
                        service.requestContinueDownload();
                        return true;
                    case MSG_SET_FLAGS:
                        service.setDownloadFlags(msg.arg1);
                        return true;
                    case MSG_CLIENT_UPDATED:
                        service.onClientUpdated(msg.replyTo);
                        return true;
                }
                return false;
            }
        }));
    }
}
