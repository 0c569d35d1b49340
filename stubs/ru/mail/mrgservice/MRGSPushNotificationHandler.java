// Stand-in for the MRGS SDK's push notification handler types (the maker's SDK is not available):
// the delegates that receive pushes and clicks on them.
package ru.mail.mrgservice;

import java.util.List;

public class MRGSPushNotificationHandler
{
    public interface MRGSPushNotificationDelegate
    {
        void receivedNotification(int hash, String title, String message, boolean local);
        void clickOnNotification(int hash, String title, String message, boolean local);
    }

    public interface MRGSPushNotificationGroupDelegate
    {
        void clickOnNotificationGroup(int groupID, List<Integer> notifyIDs, boolean local);
    }
}
