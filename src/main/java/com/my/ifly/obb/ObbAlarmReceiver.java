package com.my.ifly.obb;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

/**
 * Receives the download service's retry alarms and restarts the service if the obb is still missing.
 */
public class ObbAlarmReceiver
    extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        try
        {
            // The service's notification opens the app's launcher activity
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // With request code 0 and FLAG_UPDATE_CURRENT, each alarm reuses the same
            // PendingIntent and refreshes its extras.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_UPDATE_CURRENT);

            DownloaderClientMarshaller.startDownloadServiceIfRequired(context, pendingIntent, ObbDownloaderService.class);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // The alarm is dropped; this receiver schedules no retry of its own.
            e.printStackTrace();
        }
    }
}
