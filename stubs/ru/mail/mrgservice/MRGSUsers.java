// Stand-in for the MRGS SDK's user slots (the maker's SDK and its server are not available): each
// registered slot holds one local user with a generated "userId".
package ru.mail.mrgservice;

import java.util.TreeMap;
import java.util.UUID;

public class MRGSUsers
{
    private static MRGSUsers sInstance;

    private final TreeMap<Integer, MRGSMap> mUsers = new TreeMap<>();

    public static synchronized MRGSUsers instance()
    {
        if (sInstance == null)
            sInstance = new MRGSUsers();
        return sInstance;
    }

    public void registerNewUserInSlot(int slot)
    {
        if (mUsers.containsKey(slot))
            return;

        MRGSMap user = new MRGSMap();
        user.put("userId", UUID.randomUUID().toString());
        mUsers.put(slot, user);
    }

    public MRGSList getAllUsers()
    {
        MRGSList users = new MRGSList();
        users.addAll(mUsers.values());
        return users;
    }

    /** True when a registered user has this id. */
    public boolean authorizationUserWithId(String userId)
    {
        for (MRGSMap user : mUsers.values())
        {
            if (userId.equals(user.objectForKey("userId")))
                return true;
        }
        return false;
    }
}
