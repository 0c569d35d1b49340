// Stand-in for the Facebook SDK's LoginManager (Facebook's services can't be had here): login
// opens the stand-in sign-in screen (FacebookActivity) for result; its answer, handed back through
// the CallbackManager, becomes the current AccessToken and goes to the registered callback.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;
import java.util.Date;

public class LoginManager
{
    public static final int REQUEST_CODE = 0xFB01;

    private static LoginManager sInstance;

    private LoginManager()
    {
    }

    public static synchronized LoginManager getInstance()
    {
        if (sInstance == null)
            sInstance = new LoginManager();
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK && data != null)
                {
                    AccessToken token = new AccessToken(data.getStringExtra(FacebookActivity.EXTRA_TOKEN),
                            data.getStringExtra(FacebookActivity.EXTRA_USER_ID),
                            new Date(data.getLongExtra(FacebookActivity.EXTRA_EXPIRES, 0)));
                    AccessToken.setCurrentAccessToken(token);
                    callback.onSuccess(new LoginResult());
                }
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("Login failed, result " + resultCode));
                return true;
            }
        });
    }

    /** The stand-in signs in its one local user whatever permissions are asked for. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions)
    {
        activity.startActivityForResult(new Intent(activity, FacebookActivity.class).setAction(FacebookActivity.ACTION_LOGIN), REQUEST_CODE);
    }

    public void logOut()
    {
        // Only the token is cleared; the SDK's logOut also clears the current Profile.
        AccessToken.setCurrentAccessToken(null);
    }
}
