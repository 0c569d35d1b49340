// Stand-in for the Facebook SDK's FacebookRequestError (Facebook's services can't be had here):
// why the stand-in graph refused a request.
package com.facebook;

public final class FacebookRequestError
{
    private final int mErrorCode;
    private final String mErrorMessage;

    FacebookRequestError(int errorCode, String errorMessage)
    {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode()
    {
        return mErrorCode;
    }

    public String getErrorMessage()
    {
        return mErrorMessage;
    }
}
