// Stand-in for the Facebook SDK's AccessToken (Facebook's services can't be had here): the token
// the stand-in sign-in screen (FacebookActivity) hands out, kept as the current one until logout.
package com.facebook;

import java.util.Date;

public final class AccessToken
{
    private static AccessToken sCurrent;

    private final String mToken;
    private final String mUserId;
    private final Date mExpires;

    public AccessToken(String token, String userId, Date expires)
    {
        mToken = token;
        mUserId = userId;
        mExpires = expires;
    }

    public static synchronized AccessToken getCurrentAccessToken()
    {
        return sCurrent;
    }

    public static synchronized void setCurrentAccessToken(AccessToken token)
    {
        // Kept only in memory here; the real SDK also caches the current token across restarts.
        sCurrent = token;
    }

    public String getToken()
    {
        return mToken;
    }

    public String getUserId()
    {
        return mUserId;
    }

    public Date getExpires()
    {
        return mExpires;
    }

    public boolean isExpired()
    {
        return !new Date().before(mExpires);
    }
}
