// Stand-in for the Facebook SDK's sign-in and dialog screen (Facebook's services can't be had
// here): it signs in the one local user, or sends a game request (the local user has no friends to
// pick, so it goes to nobody), or shares a post, and finishes at once with RESULT_OK and the answer.
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.UUID;

public class FacebookActivity extends Activity
{
    public static final String ACTION_LOGIN = "com.facebook.action.LOGIN";
    public static final String ACTION_GAME_REQUEST = "com.facebook.action.GAME_REQUEST";
    public static final String ACTION_SHARE = "com.facebook.action.SHARE";

    public static final String EXTRA_TOKEN = "com.facebook.extra.TOKEN";
    public static final String EXTRA_USER_ID = "com.facebook.extra.USER_ID";
    public static final String EXTRA_EXPIRES = "com.facebook.extra.EXPIRES";
    public static final String EXTRA_RECIPIENTS = "com.facebook.extra.RECIPIENTS";
    public static final String EXTRA_POST_ID = "com.facebook.extra.POST_ID";

    /** The one local user this stand-in signs in. */
    static final String LOCAL_USER_ID = "100001";
    static final String LOCAL_USER_FIRST_NAME = "Local";
    static final String LOCAL_USER_LAST_NAME = "Player";

    private static final long TOKEN_LIFETIME_MS = 60L * 24 * 60 * 60 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        Intent request = getIntent();
        Intent answer = new Intent();
        // Every request ends with RESULT_OK; the real screen returns RESULT_CANCELED when the user
        // backs out.
        if (ACTION_LOGIN.equals(request.getAction()))
        {
            answer.putExtra(EXTRA_TOKEN, UUID.randomUUID().toString());
            answer.putExtra(EXTRA_USER_ID, LOCAL_USER_ID);
            answer.putExtra(EXTRA_EXPIRES, System.currentTimeMillis() + TOKEN_LIFETIME_MS);
        }
        else if (ACTION_GAME_REQUEST.equals(request.getAction()))
        {
            answer.putStringArrayListExtra(EXTRA_RECIPIENTS, new ArrayList<String>());
        }
        else if (ACTION_SHARE.equals(request.getAction()))
        {
            answer.putExtra(EXTRA_POST_ID, LOCAL_USER_ID + "_" + UUID.randomUUID());
        }
        setResult(RESULT_OK, answer);
        finish();
    }
}
