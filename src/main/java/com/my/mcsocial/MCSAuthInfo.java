package com.my.mcsocial;

/**
 * Authentication data of a logged in social user.
 */
public class MCSAuthInfo {

    private final int mSocialId;
    private final String mAccessToken;
    /**
     * Null for socials whose tokens have no secret; MCSFacebook always passes null.
     */
    private final String mTokenSecret;
    /**
     * In seconds, not milliseconds; MCSFacebook divides the token's milliseconds by 1000.
     */
    private final long mExpirationDate;

    /**
     * @param expirationDate seconds since the epoch when the access token expires, 0 if unknown
     */
    public MCSAuthInfo(int socialId, String accessToken, String tokenSecret, long expirationDate) {
        mSocialId = socialId;
        mAccessToken = accessToken;
        mTokenSecret = tokenSecret;
        mExpirationDate = expirationDate;
    }

    public int socialId() {
        return mSocialId;
    }

    public String accessToken() {
        return mAccessToken;
    }

    public String tokenSecret() {
        return mTokenSecret;
    }

    public long expirationDate() {
        return mExpirationDate;
    }
}
