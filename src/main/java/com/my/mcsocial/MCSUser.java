package com.my.mcsocial;

/**
 * A user of a social. The fields a social does not know stay null (age 0).
 */
public class MCSUser {

    /**
     * Fixed when the user is made.
     */
    private final int mSocialId;
    private String mUserId;
    private String mNick;
    private String mFullName;
    private String mFirstName;
    private String mLastName;
    private String mMiddleName;

    public MCSUser(int socialId) {
        mSocialId = socialId;
    }

    public void setId(String userId) {
        mUserId = userId;
    }

    /**
     * All five are set together, so a null here clears that name.
     */
    public void setName(String nick, String fullName, String firstName, String lastName, String middleName) {
        mNick = nick;
        mFullName = fullName;
        mFirstName = firstName;
        mLastName = lastName;
        mMiddleName = middleName;
    }

    public int socialId() {
        return mSocialId;
    }

    public String userId() {
        return mUserId;
    }

    /** The full name, or the nick when there is no full name. */
    public String displayName() {
        // An empty full name counts as missing. For example, full name "" and nick "Nick" give
        // "Nick".
        return mFullName != null && mFullName.length() > 0 ? mFullName : mNick;
    }

    public String nick() {
        return mNick;
    }

    public String fullName() {
        return mFullName;
    }

    public String firstName() {
        return mFirstName;
    }

    public String lastName() {
        return mLastName;
    }

    public String middleName() {
        return mMiddleName;
    }

    /**
     * 0 means unknown. Socials that know the age override this.
     */
    public int age() {
        return 0;
    }

    public String birthDate() {
        return null;
    }

    public String gender() {
        return null;
    }

    public String location() {
        return null;
    }

    /** Avatar URL for the given size, null when the social gives none. */
    public String getAvatarUrl(int width, int height) {
        // Subclasses may ignore the size, as MCSGoogleGamesUser does.
        return null;
    }
}
