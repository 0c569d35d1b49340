// Stand-in for the Facebook SDK's LoginResult (Facebook's services can't be had here): the token
// of a finished sign-in.
package com.facebook.login;

import com.facebook.AccessToken;

public class LoginResult
{
    private final AccessToken mAccessToken;

    LoginResult(AccessToken accessToken)
    {
        mAccessToken = accessToken;
    }

    public AccessToken getAccessToken()
    {
        return mAccessToken;
    }
}
