// Stand-in for the Facebook SDK's LoginResult (Facebook's services can't be had here): a finished
// sign-in, whose token is then the current AccessToken.
package com.facebook.login;

public class LoginResult
{
    /**
     * Unlike the SDK's, it carries no access token.
     */
    LoginResult()
    {
    }
}
