package com.my.ifly.obb;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

/**
 * Expansion file download service; the key, salt and alarm receiver it returns are the values the
 * base DownloaderService asks for.
 */
public class ObbDownloaderService
    extends DownloaderService
{
    // You must use the public key belonging to your publisher account
    private static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";
    // You should also modify this salt
    private static final byte[] SALT = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };

    public String getPublicKey()
    {
        return BASE64_PUBLIC_KEY;
    }

    public byte[] getSALT()
    {
        return SALT;
    }

    /**
     * Must name the receiver declared for this service, so retry alarms can restart the download.
     */
    public String getAlarmReceiverClassName()
    {
        return ObbAlarmReceiver.class.getName();
    }
}
