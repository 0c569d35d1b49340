package com.my.mcsocial;

import java.util.ArrayList;
import java.util.List;

/**
 * An invite or game request; after sending it holds the ids of the invited users.
 */
public class MCSInvite {
    public String message;
    public boolean frictionless;
    public String data;

    /**
     * Starts empty, so invitedUserIds() is never null before sending.
     */
    private List<String> mInvitedUserIds = new ArrayList<String>();

    /** The ids of the invited users, empty before the invite is sent. */
    public List<String> invitedUserIds() {
        // Returns the live list: changes by the caller change the invite.
        return mInvitedUserIds;
    }

    void setInvitedUserIds(List<String> userIds) {
        // Keeps its own copy, so later changes to the given list do not show here.
        mInvitedUserIds = new ArrayList<String>(userIds);
    }
}
