/*
 * Drives the Google Play Games social, id 7, only through MCSocialWrapper's static calls inside a
 * StartActivity built by Robolectric. Each check reads the strings that the callbacks append to
 * mResults. Answers arrive on the main looper, so every wait goes through await, which idles that
 * looper until a condition holds or ten seconds pass. login answers each sign-in screen the
 * wrapper starts with an OK result and keeps the last answered intent in mSignIn. Play services
 * availability is static, so tearDown sets it back to SUCCESS for the next test.
 */
package com.my.ifly.mcsocial;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.widget.TextView;

import com.google.android.gms.auth.api.signin.GoogleSignInApi;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.my.ifly.R;
import com.my.ifly.StartActivity;
import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSMailRuOauth;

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
import org.robolectric.shadows.ShadowDialog;
import org.xmlpull.v1.XmlPullParser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

/** Google Play Games (social 7) through MCSocialWrapper's static calls, against the Play services stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MCSocialWrapperGoogleTest
{
    private static final int SIGN_IN_REQUEST = 12354; // MCSGoogleGames.RESOLUTION_REQUEST

    /**
     * Kept so a test can recreate or tear down the activity.
     */
    private ActivityController<StartActivity> mController;
    /**
     * Reassigned after each recreate, because the old instance is destroyed and later started
     * intents go to the new one.
     */
    private StartActivity mActivity;
    /**
     * Each callback appends a string such as "login true" or "in false", and tests match these
     * exact strings, so the lambdas and the assertions must use the same wording.
     */
    private final List<String> mResults = new ArrayList<>();
    /**
     * Null until login answers a sign-in screen.
     */
    private Intent mSignIn;

    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start and resume, so the wrapper has a
        // resumed activity to work with.
        mController = Robolectric.buildActivity(StartActivity.class).setup();
        mActivity = mController.get();
    }

    @After
    public void tearDown()
    {
        // This runs before destroy so that a test which left Play services unavailable does not
        // fail the next test's login.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        mController.pause().stop().destroy();
    }

    /** Runs the main looper (where the library delivers results) until done or 10 s pass. */
    public static void await(BooleanSupplier done)
    {
        // The deadline is fixed once, 10000 ms from the first call.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean())
        {
            // The condition is checked before the deadline, so an already-true condition returns
            // without idling, and a condition that never holds fails the test with "timed out"
            // rather than hanging.
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Runs every task queued on the main looper, including results that background threads
            // posted since the last pass.
            shadowOf(Looper.getMainLooper()).idle();
            // 2,000,000 ns is 2 ms, which gives library threads time to post before the next
            // check.
            LockSupport.parkNanos(2000000);
        }
    }

    /** An attribute of an element of the settings file shipped with the app. */
    public static String setting(Context context, String element, String attribute) throws Exception
    {
        // Reads the compiled mcsocial XML resource; the parser starts before the first event.
        XmlResourceParser xml = context.getResources().getXml(R.xml.mcsocial);
        // The first start tag with the given name wins, and a missing attribute gives null from
        // getAttributeValue. If no such element exists, the loop reaches END_DOCUMENT and the
        // method returns null.
        while (xml.next() != XmlPullParser.END_DOCUMENT)
            if (xml.getEventType() == XmlPullParser.START_TAG && element.equals(xml.getName()))
                return xml.getAttributeValue(null, attribute);
        return null;
    }

    private void awaitResult(String result)
    {
        // Searches every result so far, not only the latest one.
        await(() -> mResults.contains(result));
    }

    /** Logs in as the game does; the user picks the account on each sign-in screen that opens. */
    private void login()
    {
        // The callback records only the success flag, giving "login true" or "login false".
        MCSocialWrapper.Login(7, (ok, msg) -> mResults.add("login " + ok));
        await(() -> {
            // Drains every activity started for a result since the last poll. Only sign-in
            // requests are answered, with the started intent itself as result data; any other
            // started activity is consumed and dropped.
            for (ShadowActivity.IntentForResult started; (started = shadowOf(mActivity).getNextStartedActivityForResult()) != null; )
                if (started.requestCode == SIGN_IN_REQUEST)
                    shadowOf(mActivity).callOnActivityResult(SIGN_IN_REQUEST, Activity.RESULT_OK, mSignIn = started.intent);
            // A "login false" does not end the wait, so a failed login ends as a timeout.
            return mResults.contains("login true");
        });
        // Cleared so the caller's later checks see only results of its own calls.
        mResults.clear();
    }

    /** Logs out and waits until the sign-out is done (the wrapper answers at once). */
    private void logout()
    {
        // The wrapper answers "out false" at once while the client may still be signed in, so the
        // wait also needs GoogleApiClient.isSignedIn() to turn false.
        MCSocialWrapper.Logout(7, in -> mResults.add("out " + in));
        await(() -> mResults.contains("out false") && !GoogleApiClient.isSignedIn());
    }

    private void isLoggedIn()
    {
        // Does not wait; callers await the "in ..." string themselves.
        MCSocialWrapper.IsLoggedIn(7, in -> mResults.add("in " + in));
    }

    private Intent lastStarted()
    {
        // Consumes the next started intent. Callers first wait with peek, because this call fails
        // if nothing was started.
        return shadowOf(mActivity).getNextStartedActivityForResult().intent;
    }

    @Test
    public void loginAuthInfoLogoutAndLoginAgain() throws Exception
    {
        // A supported social returns its own id; unknownSocialFails shows 0 for an unknown one.
        assertEquals(7, MCSocialWrapper.GetSocialId(7));
        login();
        isLoggedIn();
        MCSocialWrapper.GetAuthInfo(7, (ok, json) -> mResults.add("auth " + ok + " " + json));
        awaitResult("in true");
        await(() -> mResults.stream().anyMatch(r -> r.startsWith("auth true")));
        // The JSON is everything after the "auth true " prefix of the first successful auth
        // result.
        String auth = mResults.stream().filter(r -> r.startsWith("auth true")).findFirst().get();
        JSONObject json = new JSONObject(auth.substring("auth true ".length()));
        assertEquals(7, json.getInt("socialId"));
        assertTrue(json.getString("accessToken").startsWith("4/"));

        // After logout, IsLoggedIn must report false before the second login.
        logout();
        isLoggedIn();
        awaitResult("in false");

        // signed out: the login asks for the account again; the sign-in screen's answer still
        // counts when another screen's answer comes back first
        login();
        // Asked for right after the second login; the wrapper then starts another screen for a
        // result, which is answered by hand below.
        MCSocialWrapper.GetAuthInfo(7, (ok, info) -> mResults.add("auth " + ok));
        await(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        Intent signIn = lastStarted();
        // An answer for request code 1, cancelled and with no data, arrives first. It must neither
        // end nor fail the pending sign-in.
        shadowOf(mActivity).callOnActivityResult(1, Activity.RESULT_CANCELED, null);
        // The sign-in screen is answered with its own intent, as login does.
        shadowOf(mActivity).callOnActivityResult(SIGN_IN_REQUEST, Activity.RESULT_OK, signIn);
        awaitResult("auth true");

        // the login is reported once: a reconnect of the recreated activity does not report it again
        mResults.clear();
        // recreate() destroys the activity and builds a new one whose client reconnects.
        mActivity = mController.recreate().get();
        isLoggedIn();
        awaitResult("in true");
        // The exact list shows that no second "login" or "auth" result arrived during the
        // reconnect.
        assertEquals(Arrays.asList("in true"), mResults);
    }

    @Test
    public void logoutThatCannotConnectEndsTheLoggingOut()
    {
        login();
        // the recreated activity's client is not connected yet, and Play services fail it
        mActivity = mController.recreate().get();
        // Set after recreate, so the new activity's client fails to connect.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        // Calls the library's logout directly, with no wrapper callback to wait on.
        MCSGoogleGames.instance().logout();
        // Runs the failed connection and the logout handling queued on the main looper.
        shadowOf(Looper.getMainLooper()).idle();

        GooglePlayServicesUtil.setAvailability(ConnectionResult.SUCCESS);
        isLoggedIn();
        // With Play services back, IsLoggedIn still answers true: the logout that could not
        // connect ends without signing out and does not leave the wrapper stuck.
        awaitResult("in true");
    }

    @Test
    public void settingsFileIsReadIntoBothReaders() throws Exception
    {
        // Creates the other settings reader before the Google login reads its own.
        assertNotNull(MCSMailRuOauth.instance());
        // Logging out first makes the login open a sign-in screen, so mSignIn is set.
        logout();
        login();
        // The sign-in intent must carry the ClientId attribute of the GoogleGames element from the
        // settings file.
        assertEquals(setting(mActivity, "GoogleGames", "ClientId"), mSignIn.getStringExtra(GoogleSignInApi.EXTRA_SERVER_CLIENT_ID));
    }

    @Test
    public void unknownSocialFails()
    {
        MCSocialWrapper.Login(5, (ok, msg) -> mResults.add("login " + ok + " " + msg));
        MCSocialWrapper.RequestProfile(5, (ok, json, msg) -> mResults.add("profile " + ok));
        MCSocialWrapper.IsLoggedIn(5, in -> mResults.add("in " + in));
        MCSocialWrapper.GetAuthInfo(5, (ok, json) -> mResults.add("auth " + ok + " " + json));
        // All four calls answer, and in call order.
        await(() -> mResults.size() == 4);
        // An unknown social gets an explanatory message on login and an empty JSON object from
        // GetAuthInfo.
        assertEquals(Arrays.asList("login false No social for 5", "profile false", "in false", "auth false {}"), mResults);
        // 0 is the id returned for an unsupported social.
        assertEquals(0, MCSocialWrapper.GetSocialId(5));
    }

    @Test
    public void profilesAsJson() throws Exception
    {
        login();
        MCSocialWrapper.RequestProfile(7, (ok, json, msg) -> mResults.add("me " + ok + " " + json));
        await(() -> mResults.stream().anyMatch(r -> r.startsWith("me true")));
        // login cleared mResults, so after the wait the last entry is the profile result.
        JSONObject me = new JSONObject(mResults.get(mResults.size() - 1).substring("me true ".length()));
        assertEquals(7, me.getInt("socialId"));
        assertEquals("Player", me.getString("displayName"));
        String id = me.getString("userId");

        // Looking up the player's own userId succeeds, and the JSON contains that id.
        MCSocialWrapper.RequrestOtherProfile(7, id, (ok, json, msg) -> mResults.add("other " + ok + " " + json.contains(id)));
        // An unknown id fails with a message that names the id.
        MCSocialWrapper.RequrestOtherProfile(7, "nobody", (ok, json, msg) -> mResults.add("other " + ok + " " + msg));
        awaitResult("other true true");
        awaitResult("other false user nobody not found");

        // Play Games gives neither several profiles nor friends: no answer comes
        mResults.clear();
        // Neither callback is expected to run.
        MCSocialWrapper.RequestOtherProfiles(7, Arrays.asList(id), (ok, json, msg) -> mResults.add("several"));
        MCSocialWrapper.RequestFriends(7, (ok, json, msg) -> mResults.add("friends"));
        isLoggedIn();
        // The IsLoggedIn round trip serves as a barrier: by the time "in true" arrives, any answer
        // the two calls posted before it would be in the list too.
        awaitResult("in true");
        assertEquals(Arrays.asList("in true"), mResults);
    }

    @Test
    public void achievements() throws Exception
    {
        // Defines an incremental achievement of 5 steps and one with 0 steps; incrementing the
        // 0-step one fails below.
        Achievements.define("steps", "Steps", "Walk five steps", 5);
        Achievements.define("win", "Win", "Win once", 0);
        login();
        MCSocialWrapper.IncrementAchievement("steps", 2, (ok, code, msg) -> mResults.add("inc " + ok));
        MCSocialWrapper.SetAchievementSteps("steps", 1, (ok, code, msg) -> mResults.add("set " + ok));
        MCSocialWrapper.UnlockAchievement("win", (ok, code, msg) -> mResults.add("unlock " + ok));
        MCSocialWrapper.IncrementAchievement("win", 1, (ok, code, msg) -> mResults.add("inc win " + ok + " " + code));
        MCSocialWrapper.UnlockAchievement("nope", (ok, code, msg) -> mResults.add("unlock nope " + ok + " " + code));
        MCSocialWrapper.LoadAchievements((ok, data, code, msg) -> mResults.add("load " + data));
        // Six callbacks arrive; the first five come in call order and the last is the load.
        await(() -> mResults.size() == 6);
        assertEquals(Arrays.asList("inc true", "set true", "unlock true", "inc win false 3002", "unlock nope false 3001"), mResults.subList(0, 5));

        JSONArray list = new JSONArray(mResults.get(5).substring("load ".length()));
        JSONObject steps = list.getJSONObject(0), win = list.getJSONObject(1);
        assertEquals("steps", steps.getString("achievementId"));
        // Incrementing by 2 and then setting 1 step leaves 2, since setting never lowers the
        // count; 2 of 5 steps gives 40 percent.
        assertEquals(2, steps.getInt("currentSteps"));   // setting fewer steps changes nothing
        assertEquals(40, steps.getInt("completionPercent"));
        assertTrue(steps.getBoolean("isIncremental"));
        assertEquals(100, win.getInt("completionPercent"));
        assertEquals(0, win.getInt("state"));

        // ShowAchievements has no callback; the result is a started activity.
        MCSocialWrapper.ShowAchievements();
        await(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        assertEquals(Achievements.ACTION_SHOW_ACHIEVEMENTS, lastStarted().getAction());
    }

    @Test
    public void leaderboards()
    {
        login();
        // Two scores are submitted, and the board keeps the best one, 100, not the later 50.
        MCSocialWrapper.SubmitScore("board", 100);
        MCSocialWrapper.SubmitScore("board", 50);
        MCSocialWrapper.ShowLeaderboard("board");
        await(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        Intent board = lastStarted();
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARD, board.getAction());
        assertEquals("board", board.getStringExtra(Leaderboards.EXTRA_LEADERBOARD_ID));
        assertEquals(Long.valueOf(100), Leaderboards.bestScore("board"));

        MCSocialWrapper.ShowLeaderboards();
        await(() -> shadowOf(mActivity).peekNextStartedActivityForResult() != null);
        assertEquals(Leaderboards.ACTION_SHOW_LEADERBOARDS, lastStarted().getAction());
    }

    @Test
    public void serviceProblemShowsDialogThatOffersTheFix()
    {
        // Set before login, so the connection fails at the availability check.
        GooglePlayServicesUtil.setAvailability(ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED);
        MCSocialWrapper.Login(7, (ok, msg) -> mResults.add("login " + ok));
        awaitResult("login false");

        AlertDialog problem = null;
        // Other dialogs may already have been shown, so the problem dialog is found by its message
        // text among all showing dialogs.
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog instanceof AlertDialog && dialog.isShowing() && mActivity.getString(R.string.mcsocial_google_services_problem)
                    .equals(((TextView) dialog.findViewById(android.R.id.message)).getText().toString()))
                problem = (AlertDialog) dialog;
        assertNotNull(problem);
        // Remembered so the dialog that follows the click can be shown to be a new one.
        Dialog shown = ShadowDialog.getLatestDialog();
        // The positive button asks for the fix; idling runs what the click posted.
        problem.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // no resolution: the Play services error dialog sends the user to the store
        AlertDialog fix = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotSame(shown, fix);
        fix.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With no resolution available, the store page of the Play services package is opened.
        assertEquals("market://details?id=com.google.android.gms", lastStarted().getData().toString());
    }
}
