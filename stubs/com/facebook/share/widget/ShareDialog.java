// Stand-in for the Facebook SDK's ShareDialog (Facebook's services can't be had here): show opens
// the stand-in dialog screen (FacebookActivity) for result; its answer, the new post's id, comes
// back through the CallbackManager to the registered callback.
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

public class ShareDialog
{
    public static final int REQUEST_CODE = 0xFB03;

    private final Activity mActivity;

    public ShareDialog(Activity activity)
    {
        mActivity = activity;
    }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback)
    {
        callbackManager.registerCallback(REQUEST_CODE, new CallbackManager.Callback()
        {
            @Override
            public boolean onActivityResult(int resultCode, Intent data)
            {
                if (resultCode == Activity.RESULT_OK && data != null)
                    callback.onSuccess(new Sharer.Result(data.getStringExtra(FacebookActivity.EXTRA_POST_ID)));
                else if (resultCode == Activity.RESULT_CANCELED)
                    callback.onCancel();
                else
                    callback.onError(new FacebookException("Share failed, result " + resultCode));
                return true;
            }
        });
    }

    public void show(ShareLinkContent content)
    {
        Log.i("ShareDialog", "Share " + content.getContentUrl() + " \"" + content.getContentTitle() + "\" \""
                + content.getContentDescription() + "\" image " + content.getImageUrl() + " quote \"" + content.getQuote() + "\"");
        mActivity.startActivityForResult(new Intent(mActivity, FacebookActivity.class).setAction(FacebookActivity.ACTION_SHARE), REQUEST_CODE);
    }
}
