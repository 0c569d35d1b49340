// Stand-in for the Facebook SDK's GameRequestDialog (Facebook's services can't be had here): show
// opens the stand-in dialog screen (FacebookActivity) for result; its answer, the recipients, comes
// back through the CallbackManager to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.model.GameRequestContent;

import java.util.ArrayList;
import java.util.List;

public class GameRequestDialog
{
    public static final int REQUEST_CODE = 0xFB02;

    private final Activity mActivity;

    public GameRequestDialog(Activity activity)
    {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK && data != null)
                    callback.onSuccess(new Result(data.getStringArrayListExtra(FacebookActivity.EXTRA_RECIPIENTS)));
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("Game request failed, result " + resultCode));
                return true;
            }
        });
    }

    /**
     * The content is only written to the log here, while the SDK's dialog sends the message and
     * data with the request.
     */
    public void show(GameRequestContent content)
    {
        Log.i("GameRequestDialog", "Game request \"" + content.getMessage() + "\", data " + content.getData());
        mActivity.startActivityForResult(new Intent(mActivity, FacebookActivity.class).setAction(FacebookActivity.ACTION_GAME_REQUEST), REQUEST_CODE);
    }

    /**
     * Unlike the SDK's result, which also gives the request ID, this stub keeps only the
     * recipients, and null becomes an empty list.
     */
    public static final class Result
    {
        private final List<String> mRequestRecipients;

        Result(List<String> requestRecipients)
        {
            mRequestRecipients = requestRecipients != null ? requestRecipients : new ArrayList<String>();
        }

        public List<String> getRequestRecipients()
        {
            return mRequestRecipients;
        }
    }
}
