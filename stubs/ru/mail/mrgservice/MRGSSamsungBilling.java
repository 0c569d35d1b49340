// Stand-in for the MRGS SDK's Samsung billing (the maker's SDK is not available): checks for and
// opens the store page of Samsung's In-App Purchase package. The stand-in billing is "google", so
// no IAP listener is ever called.
package ru.mail.mrgservice;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class MRGSSamsungBilling
{
    private static final String IAP_PACKAGE = "com.sec.android.iap";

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

    public void setIapListener(IapListener listener)
    {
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
        installOrUpdateIAP("market://details?id=" + IAP_PACKAGE);
    }

    public static void installOrUpdateIAP(String url)
    {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MRGService.getAppContext().startActivity(intent);
    }
}
