// Stand-in for the Facebook SDK's GraphRequest (Facebook's Graph API can't be had here): a valid
// token gets the local user ("me" or by id, several through the "ids" parameter) and an empty
// friends list; other ids and a missing or expired token get an error. Callbacks come on the
// main thread.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest
{
    public interface Callback
    {
        void onCompleted(GraphResponse response);
    }

    public interface GraphJSONObjectCallback
    {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    public interface GraphJSONArrayCallback
    {
        void onCompleted(JSONArray objects, GraphResponse response);
    }

    private final AccessToken mToken;
    private final String mGraphPath;
    private final Callback mCallback;
    private Bundle mParameters = new Bundle();

    /**
     * Private here, whereas the SDK's GraphRequest has public constructors.
     */
    private GraphRequest(AccessToken token, String graphPath, Callback callback)
    {
        mToken = token;
        mGraphPath = graphPath;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken token, final GraphJSONObjectCallback callback)
    {
        return new GraphRequest(token, "me", new Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                callback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    public static GraphRequest newMyFriendsRequest(AccessToken token, final GraphJSONArrayCallback callback)
    {
        return new GraphRequest(token, "me/friends", new Callback()
        {
            @Override
            public void onCompleted(GraphResponse response)
            {
                JSONObject object = response.getJSONObject();
                callback.onCompleted(object != null ? object.optJSONArray("data") : null, response);
            }
        });
    }

    public static GraphRequest newGraphPathRequest(AccessToken token, String graphPath, Callback callback)
    {
        return new GraphRequest(token, graphPath, callback);
    }

    public void setParameters(Bundle parameters)
    {
        mParameters = parameters;
    }

    /**
     * The answer is built on the main thread without any network call, and nothing is returned.
     * The SDK's executeAsync instead runs the request in the background and returns a
     * GraphRequestAsyncTask.
     */
    public void executeAsync()
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run()
            {
                mCallback.onCompleted(answer());
            }
        });
    }

    private GraphResponse answer()
    {
        if (mToken == null || mToken.isExpired())
            return new GraphResponse(null, new FacebookRequestError(190, "Invalid OAuth access token."));

        String path = mGraphPath.startsWith("/") ? mGraphPath.substring(1) : mGraphPath;
        if (path.equals("me") || path.startsWith("me/"))
            path = mToken.getUserId() + path.substring(2);
        try
        {
            if (path.equals(mToken.getUserId() + "/friends"))
                return new GraphResponse(new JSONObject().put("data", new JSONArray()), null);

            JSONObject answer = new JSONObject();
            if (path.isEmpty() && mParameters.getString("ids") != null)
            {
                for (String id : TextUtils.split(mParameters.getString("ids"), ","))
                {
                    if (!FacebookActivity.LOCAL_USER_ID.equals(id))
                        return notFound(id);
                    answer.put(id, localUser());
                }
            }
            else if (FacebookActivity.LOCAL_USER_ID.equals(path))
                answer = localUser();
            else
                return notFound(path);
            return new GraphResponse(answer, null);
        }
        catch (JSONException e)
        {
            return new GraphResponse(null, new FacebookRequestError(1, e.getMessage()));
        }
    }

    private static JSONObject localUser() throws JSONException
    {
        return new JSONObject()
                .put("id", FacebookActivity.LOCAL_USER_ID)
                .put("name", FacebookActivity.LOCAL_USER_FIRST_NAME + " " + FacebookActivity.LOCAL_USER_LAST_NAME)
                .put("first_name", FacebookActivity.LOCAL_USER_FIRST_NAME)
                .put("last_name", FacebookActivity.LOCAL_USER_LAST_NAME);
    }

    private static GraphResponse notFound(String id)
    {
        return new GraphResponse(null, new FacebookRequestError(100, "Object with ID '" + id + "' does not exist"));
    }
}
