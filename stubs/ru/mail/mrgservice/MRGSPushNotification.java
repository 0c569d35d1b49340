// Stand-in for the MRGS SDK's local push notification (the maker's SDK is not available): a message
// with its id and the Unix time it is due at.
package ru.mail.mrgservice;

public class MRGSPushNotification
{
    private final String mMessage;
    private final int mId;
    private final long mUnixTimeStamp;

    private MRGSPushNotification(String message, int id, long unixTimeStamp)
    {
        mMessage = message;
        mId = id;
        mUnixTimeStamp = unixTimeStamp;
    }

    public static MRGSPushNotification create(String message, int id, long unixTimeStamp)
    {
        return new MRGSPushNotification(message, id, unixTimeStamp);
    }

    public int getId()
    {
        return mId;
    }

    public long getUnixTimeStamp()
    {
        return mUnixTimeStamp;
    }

    @Override
    public String toString()
    {
        return mId + "@" + mUnixTimeStamp + ": " + mMessage;
    }
}
