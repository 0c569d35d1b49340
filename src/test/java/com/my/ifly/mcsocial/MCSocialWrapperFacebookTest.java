/*
 * End-to-end tests of MCSocialWrapper's Facebook calls through a real StartActivity. Each callback
 * appends one string to mResults, and takeResult expects exactly one entry and removes it. Calls
 * that need a Facebook screen start FacebookActivity for result. answerFacebookScreen then feeds
 * that screen's own result, or a forced code, back to StartActivity. tearDown clears the current
 * AccessToken so a login does not carry into the next test.
 */
package com.my.ifly.mcsocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.FacebookActivity;
import com.my.ifly.StartActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MCSocialWrapperFacebookTest
{
    /**
     * The wrapper's id for Facebook, which it also reports back as socialId.
     */
    private static final int FACEBOOK = 1;

    private ActivityController<StartActivity> mController;
    private StartActivity mActivity;
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp()
    {
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown()
    {
        AccessToken.setCurrentAccessToken(null);
        mController.pause().stop().destroy();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands the Facebook screen the last call opened back to StartActivity with the given result,
     *  or with the screen's own answer when resultCode is null. */
    private void answerFacebookScreen(Integer resultCode)
    {
        // The wrapper may post the screen start, so the looper runs first.
        idle();
        ShadowActivity.IntentForResult request = shadowOf(mActivity).getNextStartedActivityForResult();
        assertEquals(FacebookActivity.class.getName(), request.intent.getComponent().getClassName());
        if (resultCode == null)
        {
            // Creating the screen lets it set its own result in onCreate, which is then returned
            // as if the user had finished it.
            ShadowActivity screen = shadowOf(Robolectric.buildActivity(FacebookActivity.class, request.intent).create().get());
            shadowOf(mActivity).receiveResult(request.intent, screen.getResultCode(), screen.getResultIntent());
        }
        else
            shadowOf(mActivity).receiveResult(request.intent, resultCode, null);
        // Runs the callbacks that the returned result triggers.
        idle();
    }

    private void login()
    {
        // The message is appended with no separator; on success it is empty, giving "login true".
        MCSocialWrapper.Login(FACEBOOK, (success, message) -> mResults.add("login " + success + message));
        answerFacebookScreen(null);
    }

    private String takeResult()
    {
        idle();
        assertEquals(1, mResults.size());
        // Removing the result leaves the list empty for the next call's check.
        return mResults.remove(0);
    }

    @Test
    public void loginIsLoggedInAuthInfoAndLogout() throws Exception
    {
        MCSocialWrapper.IsLoggedIn(FACEBOOK, loggedIn -> mResults.add("loggedIn " + loggedIn));
        assertEquals("loggedIn false", takeResult());

        login();
        assertEquals("login true", takeResult());
        MCSocialWrapper.IsLoggedIn(FACEBOOK, loggedIn -> mResults.add("loggedIn " + loggedIn));
        assertEquals("loggedIn true", takeResult());
        assertEquals(1, MCSocialWrapper.GetSocialId(FACEBOOK));

        MCSocialWrapper.GetAuthInfo(FACEBOOK, (success, json) -> mResults.add(success + " " + json));
        // Splitting at the first space only keeps the JSON whole, even when it contains spaces.
        String[] authInfo = takeResult().split(" ", 2);
        assertEquals("true", authInfo[0]);
        JSONObject json = new JSONObject(authInfo[1]);
        assertEquals(1, json.getInt("socialId"));
        assertEquals(AccessToken.getCurrentAccessToken().getToken(), json.getString("accessToken"));
        // expirationDate is in seconds, so it is compared against the current time divided by
        // 1000.
        assertTrue(json.getLong("expirationDate") > System.currentTimeMillis() / 1000);

        // A second login answers at once, without a screen.
        MCSocialWrapper.Login(FACEBOOK, (success, message) -> mResults.add("login " + success + message));
        assertEquals("login true", takeResult());
        // No screen was started for the repeat login.
        assertNull(shadowOf(mActivity).getNextStartedActivityForResult());

        MCSocialWrapper.Logout(FACEBOOK, loggedIn -> mResults.add("loggedIn " + loggedIn));
        assertEquals("loggedIn false", takeResult());
        MCSocialWrapper.IsLoggedIn(FACEBOOK, loggedIn -> mResults.add("loggedIn " + loggedIn));
        assertEquals("loggedIn false", takeResult());
        MCSocialWrapper.GetAuthInfo(FACEBOOK, (success, info) -> mResults.add(success + " " + info));
        // When logged out, auth info fails with an empty JSON object.
        assertEquals("false {}", takeResult());
    }

    @Test
    public void cancelledScreensReportFailure()
    {
        MCSocialWrapper.Login(FACEBOOK, (success, message) -> mResults.add("login " + success + " " + message));
        answerFacebookScreen(Activity.RESULT_CANCELED);
        // A cancelled login sets no access token.
        assertEquals("login false Operation cancelled by user", takeResult());
        assertNull(AccessToken.getCurrentAccessToken());

        MCSocialWrapper.InviteUsers(FACEBOOK, "Join", null, (success, users, message) -> mResults.add(success + " " + message));
        answerFacebookScreen(Activity.RESULT_CANCELED);
        assertEquals("false Operation cancelled by user", takeResult());

        MCSocialWrapper.PostOnWall(FACEBOOK, "", "", "", "", "", "", (success, message) -> mResults.add(success + " " + message));
        answerFacebookScreen(Activity.RESULT_CANCELED);
        assertEquals("false Operation cancelled by user", takeResult());
    }

    @Test
    public void profilesAndFriendsAsJson() throws Exception
    {
        login();
        // Drops the login result so the next takeResult sees only the profile answer.
        mResults.clear();

        MCSocialWrapper.RequestProfile(FACEBOOK, (success, json, message) -> mResults.add(success + " " + json));
        String[] profile = takeResult().split(" ", 2);
        assertEquals("true", profile[0]);
        JSONObject me = new JSONObject(profile[1]);
        String id = AccessToken.getCurrentAccessToken().getUserId();
        assertEquals(id, me.getString("userId"));
        assertEquals(1, me.getInt("socialId"));
        assertFalse(me.getString("displayName").isEmpty());
        // The avatar URL is built from the user id with a 128 by 128 size.
        assertEquals("https://graph.facebook.com/" + id + "/picture?width=128&height=128", me.getString("avatar128"));

        MCSocialWrapper.RequrestOtherProfile(FACEBOOK, id, (success, json, message) -> mResults.add(success + " " + json));
        // Asking for one's own id by the other-profile call gives the same JSON as RequestProfile.
        assertEquals("true " + profile[1], takeResult());

        MCSocialWrapper.RequestOtherProfiles(FACEBOOK, List.of(id, id), (success, json, message) -> mResults.add(success + " " + json));
        // Profiles come back in request order, and a repeated id gives a repeated entry.
        assertEquals("true " + new JSONArray().put(me).put(me), takeResult());

        // The local user has no friends: an empty profile list.
        MCSocialWrapper.RequestFriends(FACEBOOK, (success, json, message) -> mResults.add(success + " " + json));
        assertEquals("true []", takeResult());
    }

    @Test
    public void profilesFailForUnknownUsersAndWhenLoggedOut()
    {
        MCSocialWrapper.RequestProfile(FACEBOOK, (success, json, message) -> mResults.add(success + " " + message));
        // Profile and friends calls fail at once when no one is logged in.
        assertEquals("false User is not logged in", takeResult());
        MCSocialWrapper.RequestFriends(FACEBOOK, (success, json, message) -> mResults.add(success + " " + message));
        assertEquals("false User is not logged in", takeResult());

        login();
        mResults.clear();
        MCSocialWrapper.RequrestOtherProfile(FACEBOOK, "42", (success, json, message) -> mResults.add(success + json));
        // An unknown id fails with empty JSON, so success + json is just "false".
        assertEquals("false", takeResult());
        MCSocialWrapper.RequestOtherProfiles(FACEBOOK, List.of(AccessToken.getCurrentAccessToken().getUserId(), "42"),
                (success, json, message) -> mResults.add(success + json));
        // One unknown id in the list fails the whole request.
        assertEquals("false", takeResult());
    }

    @Test
    public void inviteUsersAndPostOnWall()
    {
        // A null recipient list still opens the request screen.
        MCSocialWrapper.InviteUsers(FACEBOOK, "Join me", null, (success, users, message) -> mResults.add(success + " " + users));
        answerFacebookScreen(null);
        // The local user has no friends to pick: the request went to nobody.
        assertEquals("true []", takeResult());

        MCSocialWrapper.PostOnWall(FACEBOOK, "Hi", "Game", "", "Fun", "https://example.com/game", "", (success, message) -> mResults.add(success + message));
        answerFacebookScreen(null);
        // A successful post reports an empty message, so the result is just "true".
        assertEquals("true", takeResult());
    }
}
