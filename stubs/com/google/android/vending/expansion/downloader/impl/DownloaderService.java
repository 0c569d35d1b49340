// Stand-in for Play's expansion-file downloader library (not served by any registry): the
// download service. It asks the licence check (Play's licensing server) for the expansion file's
// address and reports each state to the connected client; that check always refuses, so the
// service ends in STATE_FAILED_UNLICENSED and no file is ever fetched.
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;

public abstract class DownloaderService extends Service implements IDownloaderService
{
    private final Messenger mServiceMessenger = DownloaderServiceMarshaller.CreateStub(this);
    private Messenger mClient;
    private int mState = IDownloaderClient.STATE_IDLE;

    public abstract String getPublicKey();

    public abstract byte[] getSALT();

    public abstract String getAlarmReceiverClassName();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        requestFileUrl();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent)
    {
        return mServiceMessenger.getBinder();
    }

    // Nothing is downloading (the licence is never granted), so pause and continue both ask again.
    @Override
    public void requestPauseDownload()
    {
        requestFileUrl();
    }

    @Override
    public void requestContinueDownload()
    {
        requestFileUrl();
    }

    @Override
    public void setDownloadFlags(int flags)
    {
        // The flags only say which networks a download may use; none starts without a licence.
    }

    @Override
    public void onClientUpdated(Messenger clientMessenger)
    {
        mClient = clientMessenger;
        DownloaderClientMarshaller.sendState(mClient, mState);
    }

    private void requestFileUrl()
    {
        setState(IDownloaderClient.STATE_FETCHING_URL);
        if (LicenceCheck.requestFileUrl(this, getPublicKey(), getSALT()) == null)
        {
            setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
        }
    }

    private void setState(int state)
    {
        mState = state;
        if (mClient != null)
        {
            DownloaderClientMarshaller.sendState(mClient, state);
        }
    }
}
