// Stand-in for the MRGS SDK's Samsung billing (the maker's SDK is not available): checks for and
// opens the store page of Samsung's In-App Purchase package, and tells the IAP listener when the
// installed package is too old.
package ru.mail.mrgservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

public class MRGSSamsungBilling
{
    private static final String IAP_PACKAGE = "com.sec.android.iap";
    private static final String IAP_STORE_PAGE = "market://details?id=" + IAP_PACKAGE;
    /** The oldest IAP package version the stand-in works with. */
    private static final int MIN_IAP_VERSION = 40000;

    public interface IapListener
    {
        void onError(boolean notExist, boolean notValid);
        void needUpgrade(String url);
    }

    private static MRGSSamsungBilling sInstance;

    public static synchronized MRGSSamsungBilling instance()
    {
        if (sInstance == null)
            sInstance = new MRGSSamsungBilling();
        return sInstance;
    }

    /** A missing package is left to the caller; an outdated one is reported on the main thread. */
    public void setIapListener(final IapListener listener)
    {
        try
        {
            if (MRGService.getAppContext().getPackageManager().getPackageInfo(IAP_PACKAGE, 0).versionCode < MIN_IAP_VERSION)
            {
                new Handler(Looper.getMainLooper()).post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        listener.needUpgrade(IAP_STORE_PAGE);
                    }
                });
            }
        }
        catch (PackageManager.NameNotFoundException e)
        {
        }
    }

    public void stop()
    {
    }

    public static boolean isInstalledIapPackage(Context context)
    {
        try
        {
            context.getPackageManager().getPackageInfo(IAP_PACKAGE, 0);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    public static void installIAP()
    {
        installOrUpdateIAP(IAP_STORE_PAGE);
    }

    public static void installOrUpdateIAP(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MRGService.getAppContext().startActivity(intent);
    }
}
