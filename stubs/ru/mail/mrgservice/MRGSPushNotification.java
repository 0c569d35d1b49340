// Stand-in for the MRGS SDK's local push notification (the maker's SDK is not available): its id
// and the Unix time it is due at; the stand-in posts no notifications, so the message is not kept.
package ru.mail.mrgservice;

public class MRGSPushNotification
{
    private final int mId;
    private final long mUnixTimeStamp;

    private MRGSPushNotification(int id, long unixTimeStamp)
    {
        mId = id;
        mUnixTimeStamp = unixTimeStamp;
    }

    public static MRGSPushNotification create(String message, int id, long unixTimeStamp)
    {
        return new MRGSPushNotification(id, unixTimeStamp);
    }

    public int getId()
    {
        return mId;
    }

    public long getUnixTimeStamp()
    {
        return mUnixTimeStamp;
    }
}
