// Stand-in for the MRGS SDK's logger (the maker's SDK is not available): writes to the Android log.
package ru.mail.mrgservice;

import android.util.Log;

public class MRGSLog
{
    public static void vp(String message)
    {
        Log.v("MRGS", message);
    }
}
