// Stand-in for the MRGS SDK's local push service (the maker's SDK is not available): scheduled
// pushes are kept in a list; the stand-in posts no notifications, so the delegates are not called.
package ru.mail.mrgservice;

import java.util.Iterator;

public class MRGSLocalPushService
{
    private static final MRGSList sPushes = new MRGSList();

    /** A push with the id of one already listed replaces it. */
    public static void addLocalPush(MRGSPushNotification push)
    {
        removeLocalPush(push.getId());
        sPushes.add(push);
    }

    public static void removeLocalPush(int id)
    {
        for (Iterator<Object> it = sPushes.iterator(); it.hasNext(); )
        {
            if (((MRGSPushNotification) it.next()).getId() == id)
                it.remove();
        }
    }

    /** A copy, so the caller may remove pushes while going through it. */
    public static MRGSList getAllLocalPushes()
    {
        MRGSList pushes = new MRGSList();
        pushes.addAll(sPushes);
        return pushes;
    }

    public static void setDelegate(MRGSPushNotificationHandler.MRGSPushNotificationDelegate delegate)
    {
    }

    public static void setGroupDelegate(MRGSPushNotificationHandler.MRGSPushNotificationGroupDelegate delegate)
    {
    }
}
