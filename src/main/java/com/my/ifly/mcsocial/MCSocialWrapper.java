/*
 * Bridges a game engine's calls to the MCSocial library by turning numeric social ids into library
 * singletons and returning results as booleans and JSON strings. OnCreate stores the activity in a
 * static field that every other method reads, so it must run first. Most requests resolve the
 * social with SocialById, post their work to the UI thread with runOnUiThread, and hand the
 * library's result to one of the nested callback interfaces. Achievement and leaderboard methods
 * always use the Google Play Games instance and do not take a social id. Some error paths also
 * pass the exception to TryHandleGoogleException, which may show a Google services dialog.
 */
package com.my.ifly.mcsocial;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.my.ifly.R;
import com.my.mcsocial.MCSAchievement;
import com.my.mcsocial.MCSAuthInfo;
import com.my.mcsocial.MCSFacebook;
import com.my.mcsocial.MCSGoogleConnectionException;
import com.my.mcsocial.MCSGoogleGames;
import com.my.mcsocial.MCSGoogleGamesAchievements;
import com.my.mcsocial.MCSGoogleGamesLeaderboards;
import com.my.mcsocial.MCSGooglePlus;
import com.my.mcsocial.MCSInvite;
import com.my.mcsocial.MCSLifecycle;
import com.my.mcsocial.MCSPost;
import com.my.mcsocial.MCSUser;
import com.my.mcsocial.MCSocial;
import com.my.mcsocial.MCSocialException;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class deals with JSON calls between Unity and java-sided MCS module
 */
public class MCSocialWrapper
{
    /**
     * Tag for every debug and error line written through log and logError.
     */
    private static final String TAG = "Unity MCSOCIAL Wrapper";

    /**
     * Activity shared by all methods: it is passed to the lifecycle calls, runs every
     * runOnUiThread hop, and is the context for toasts and dialogs. It is null until OnCreate
     * runs, so calling any other method first throws when it reaches the field; OnDestroy does not
     * clear it.
     */
    private static Activity mActivity;


    /**
     * Call this method when application is created
     * @param activity main game Activity
     */
    public static void OnCreate(Activity activity)
    {
        // Stored before the library calls so that the field is already set for every later method.
        mActivity = activity;
        // init gets the application context, while the lifecycle call and the Google games attach
        // below get the activity itself.
        MCSocial.init(mActivity.getApplicationContext());
        MCSLifecycle.onCreate(mActivity);
        // Attaches the activity to the Google games singleton; OnDestroy undoes this with
        // detachGameActivity.
        MCSGoogleGames.instance().attachGameActivity(mActivity);
    }

    /**
     * Call this method as {@code Activity.onStart()} MUST be called
     */
    public static void OnStart()
    {
        // Forwards the start event with the activity stored by OnCreate.
        MCSLifecycle.onStart(mActivity);
    }

    /**
     * Call this method as {@code Activity.onStop()} MUST be called
     */
    public static void OnStop()
    {
        MCSLifecycle.onStop(mActivity);
    }

    /**
     * This method has no functionality
     */
    public static void OnPause()
    {

    }

    /**
     * This method has no functionality
     */
    public static void OnResume()
    {

    }

    /**
     * Call this method to release resources, initialized in {@link #OnCreate(Activity)}
     */
    public static void OnDestroy()
    {
        // Only detaches the Google games activity; mActivity keeps its reference.
        MCSGoogleGames.instance().detachGameActivity();
    }

    /**
     * Call this in {@code Activity.onActivityResult()}
     */
    public static void OnActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Passes every result on unfiltered; requestCode is not checked here, so the library
        // decides which results it handles.
        MCSLifecycle.onActivityResult(mActivity, requestCode, resultCode, data);
    }

    /**
     * Maps the caller's numeric id to a library singleton: 1 gives the Facebook instance, 7 the
     * Google Play Games instance, and any other value, for example 3, gives null. Callers handle
     * null in different ways: most report failure at once, IsLoggedIn and GetAuthInfo let the
     * async helpers answer false, and GetSocialId returns 0.
     */
    public static MCSocial SocialById(int socialId)
    {
        MCSocial social = null;
        switch(socialId)
        {
            // Facebook
            case 1: social = MCSFacebook.instance(); break;
            // Google Play Games
            case 7: social = MCSGoogleGames.instance(); break;
        }
        // The same singleton comes back on every call for a given id, so instanceof checks
        // elsewhere compare against the instances returned here.
        return social;
    }

    /**
     * Just dummy wrapper method, currently does nothing
     */
    public static void Init()
    {
        // Only logs; no state is set, so it is not a substitute for OnCreate.
        log("Init MCSocial wrapper");
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callbacks login callback object
     */
    public static void Login(final int socialId, final LoginCallbacks callbacks)
    {
        log("Try login...");

        final MCSocial social = SocialById(socialId);
        // The unknown-id check runs before the UI-thread hop, so this failure reaches the callback
        // synchronously on the caller's thread, e.g. "No social for 9".
        if(social == null)
        {
            callbacks.OnLoginCallback(false, "No social for " + socialId);
            return;
        }

        // The login itself is started on the UI thread; its result arrives whenever the library
        // calls the LoginCallback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Loggin in...");
                social.login(new MCSocial.LoginCallback() {
                    @Override
                    public void onSuccess(MCSocial mcSocial) {
                        log("Login: Success");
                        callbacks.OnLoginCallback(true, "");
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e) {
                        log("Login: failed " +e.getMessage());
                        // The caller hears about the failure first; TryHandleGoogleException then
                        // shows a dialog only for a Google connection exception that reports a
                        // service problem.
                        callbacks.OnLoginCallback(false, e.getMessage());
                        TryHandleGoogleException(e);
                    }
                });
            }
        });
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callback logout callback object
     */
    public static void Logout(final int socialId, final LoggedInCallback callback)
    {
        log("Try logout...");

        final MCSocial social = SocialById(socialId);
        // An unknown id is reported as not logged in, the same value a successful logout gives.
        if(social == null)
        {
            callback.OnLoggedInResult(false);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Login state is checked first so that social.logout() is only called when a
                // session exists.
                IsLoggedInAsync(social, new LoggedInCallback() {
                    @Override
                    public void OnLoggedInResult(boolean isLoggedIn)
                    {
                        if (isLoggedIn)
                        {
                            log("Log out...");
                            social.logout();
                            // The callback gets false in both branches, meaning "not logged in
                            // now"; the logout call's own completion is not waited for.
                            callback.OnLoggedInResult(false);
                        }
                        else
                        {
                            log("Already logged out");
                            callback.OnLoggedInResult(false);
                        }
                    }
                });
            }
        });

    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callback logged-in state callback object
     */
    public static void IsLoggedIn(final int socialId, final LoggedInCallback callback)
    {
        // No null check here: an unknown id passes null on, and IsLoggedInAsync answers false for
        // it.
        final MCSocial social = SocialById(socialId);
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                IsLoggedInAsync(social, callback);
            }
        });
    }

    private static void IsLoggedInAsync(final MCSocial social,final LoggedInCallback callback)
    {
        // Google Games state is queried asynchronously through the singleton, which is the same
        // object SocialById returns for id 7; other socials answer synchronously through
        // isLoggedIn.
        if(social instanceof MCSGoogleGames)
        {
            MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
                @Override
                public void onResult(boolean loggedIn) {
                    callback.OnLoggedInResult(loggedIn);
                }
            });
        }
        else
        {
            // A null social counts as logged out, so IsLoggedIn never fails for an unknown id.
            callback.OnLoggedInResult(social != null && social.isLoggedIn());
        }
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callback auth info callback object. Data is passed as JSON
     */
    public static void GetAuthInfo(final int socialId, final AuthInfoCallbacks callback)
    {
        // Unlike Login, the whole lookup runs inside the UI-thread runnable, so even an unknown id
        // is answered from the UI thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetAuthInfoAsync(socialId, callback);
            }
        });
    }

    private static void GetAuthInfoAsync(int socialId, final AuthInfoCallbacks callback)
    {
        log("Try get auth info...");

        MCSocial social = SocialById(socialId);

        // Same split as IsLoggedInAsync: Google Games fetches auth info asynchronously, other
        // socials return it directly.
        if(social instanceof MCSGoogleGames)
        {
            MCSGoogleGames.instance().getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
                @Override
                public void onResult(MCSAuthInfo info)
                {
                    CallAuthInfoCallback(info, callback);
                }
            });
        }
        else
        {
            // A null social and a null auth info both become null and reach the caller as failure.
            MCSAuthInfo info = social != null ? social.getAuthInfo() : null;
            CallAuthInfoCallback(info, callback);
        }
    }

    private static void CallAuthInfoCallback(MCSAuthInfo info,AuthInfoCallbacks callback)
    {
        // The JSON object is created even without info, so the caller always gets parsable text:
        // "{}" with success false when info is null.
        JSONObject json = new JSONObject();
        if (info != null)
        {
            try
            {
                json.put("accessToken", info.accessToken());
                json.put("socialId", info.socialId());
                json.put("tokenSecret", info.tokenSecret());
                // Four keys are written in this order; a JSONException stops at the failing key.
                json.put("expirationDate", info.expirationDate());
            }
            catch (JSONException e)
            {
                // The exception is only logged; success is still info != null, so the caller can
                // receive true with just the keys put before the failure.
                e.printStackTrace();
                log("Can't create json obj: " + e.getMessage());
            }
        }
        // Success depends only on whether info exists, never on the JSON step.
        callback.OnAuthInfoCallback(info != null, json.toString());
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callbacks profile request callback object
     */
    public static void RequestProfile(final int socialId, final ProfileCallbacks callbacks)
    {
        log("Try request profile...");

        final MCSocial social = SocialById(socialId);
        if(social == null)
        {
            // On failure the user JSON is empty and the message names the id, e.g. "No social at
            // 4".
            callbacks.OnProfileCallback(false, "", "No social at " + socialId);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Request profile...");
                social.getCurrentUser(new MCSocial.UserCallback() {
                    @Override
                    public void onSuccess(MCSocial mcSocial, MCSUser user) {
                        log("Request profile... SUCCESS");
                        // userTojson returns null when the user is null or conversion fails, so
                        // userJson can be null even though success is true.
                        callbacks.OnProfileCallback(true, userTojson(user), "");
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e) {
                        log("Request profile... FAILED: " + e.getMessage());
                        callbacks.OnProfileCallback(false, "", e.getMessage());
                        // This path, Login and RequestFriends offer the Google services dialog;
                        // the other-profile requests below do not.
                        TryHandleGoogleException(e);
                    }
                });
            }
        });
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callbacks profile request callback object
     */
    public static void RequrestOtherProfile(final int socialId, final String userId, final ProfileCallbacks callbacks)
    {
        log("Try request other profile " +userId + " ...");

        final MCSocial social = SocialById(socialId);
        if(social == null)
        {
            callbacks.OnProfileCallback(false, "", "No social at " + socialId);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Request other profile " +userId + "...");
                // userId is passed to getUser unchecked; success returns a single profile object
                // as JSON text.
                social.getUser(userId, new MCSocial.UserCallback() {
                    @Override
                    public void onSuccess(MCSocial mcSocial, MCSUser user)
                    {
                        log("Request other profile... SUCCESS");
                        callbacks.OnProfileCallback(true, userTojson(user), "");
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e)
                    {
                        log("Request other profile... FAILED: " + e.getMessage());
                        callbacks.OnProfileCallback(false, "", e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callbacks profile request callback object
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void RequestOtherProfiles(final int socialId, final List<String> userIds, final ProfileCallbacks callbacks)
    {
        log("try request other profiles...");

        final MCSocial social = SocialById(socialId);
        if(social == null)
        {
            callbacks.OnProfileCallback(false, "", "No social at " + socialId);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Request other profiles...");
                // Success returns a JSON array of profile objects rather than a single object.
                social.getUsers(userIds, new MCSocial.UserListCallback() {
                    @Override
                    public void onSuccess(MCSocial mcSocial, List<MCSUser> list)
                    {
                        log("Request other profiles... SUCCESS");
                        // usersToJson drops users that fail conversion, so the array can be
                        // shorter than userIds.
                        callbacks.OnProfileCallback(true, usersToJson(list), "");
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e)
                    {
                        log("Request other profiles... FAILED: " + e.getMessage());
                        callbacks.OnProfileCallback(false, "", e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param callbacks profile request callback object
     */
    public static void RequestFriends(final int socialId, final ProfileCallbacks callbacks)
    {
        log("Try request friends...");

        final MCSocial social = SocialById(socialId);
        if(social == null)
        {
            callbacks.OnProfileCallback(false, "", "No social at " + socialId);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Request friends...");
                // Friends are loaded in two steps: first their ids here, then their profiles
                // through RequestOtherProfiles.
                social.getFriendsIds(new MCSocial.UserIdsCallback() {
                    @Override
                    public void onSuccess(MCSocial mcSocial, List<String> userIds)
                    {
                        log("Request friends success, request profiles!");
                        // Chains into the public RequestOtherProfiles, which looks the social up
                        // again and posts another UI runnable; the success or failure of that call
                        // reaches the same callbacks with an array of friend profiles.
                        RequestOtherProfiles(socialId, userIds, callbacks);
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e)
                    {
                        log("Request friends... FAILED: " + e.getMessage());
                        callbacks.OnProfileCallback(false, "", e.getMessage());
                        // Only a failure to fetch the ids goes through the Google dialog check; a
                        // failure in the chained profile request does not.
                        TryHandleGoogleException(e);
                    }
                });
            }
        });
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     */
    public static int GetSocialId(final int socialId)
    {
        MCSocial social = SocialById(socialId);
        // Returns the instance's own socialId(), or 0 when the argument maps to no social.
        return social != null ? social.socialId() : 0;
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param message invite dialog title, MUST be filled
     * @param data optional custom JSON data (MUST be a valid JSON, may be null)
     * @param callbacks invite request callback object
     */
    @SuppressWarnings("UnusedDeclaration")
    public static void InviteUsers(final int socialId, final String message, final String data, final InviteCallbacks callbacks)
    {
        log("Try invite users...");

        final MCSocial social = SocialById(socialId);
        if(social == null)
        {
            // Unknown id: no invited users and a message naming the id.
            callbacks.OnInviteCompleted(false, "", "No social at " + socialId);
            return;
        }

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Invite users...");
                // The invite object is built inside the runnable, on the UI thread.
                MCSInvite invite = new MCSInvite();
                invite.message = message;
                // Frictionless is always on; callers cannot turn it off.
                invite.frictionless = true;
                // Null or empty data becomes "{}" so the library always gets JSON object text; any
                // other string is passed through without validation.
                if(data == null || data.isEmpty())
                    invite.data = "{}";
                else
                    invite.data = data;

                social.sendGameRequest(invite, new MCSocial.InviteCallback() {
                    @Override
                    public void onSuccess(MCSocial mcSocial, MCSInvite invite)
                    {
                        log("Invite users... SUCCESS");
                        // The invited ids are turned into a JSON array string, so ids "11" and
                        // "22" reach the caller as ["11","22"].
                        List<String> users = invite.invitedUserIds();
                        JSONArray arr = new JSONArray();
                        for (String s : users)
                            arr.put(s);
                        callbacks.OnInviteCompleted(true, arr.toString(), "");
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e)
                    {
                        log("Invite users... FAILED: " + e.getMessage());
                        callbacks.OnInviteCompleted(false, "", e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * @param socialId a social id, provided by {@link com.my.mcsocial.MCSocial}
     * @param message Message
     * @param name Name
     * @param caption Caption
     * @param description Description
     * @param link Link
     * @param imageUrl Image URL
     * @param callbacks posting request callback object
     */
    public static void PostOnWall(final int socialId, String message, String name, String caption, String description, String link, String imageUrl, final PostCallbacks callbacks)
    {
        final MCSocial social = SocialById(socialId);
        if(social == null)
        {
            // Unknown id fails before any post object is built.
            callbacks.OnPostOnWallCompleted(false, "No social at " + socialId);
            return;
        }

        // The post is built on the caller's thread and then captured by the runnable. A null or
        // empty argument leaves that field unset, so MCSPost keeps its own value for it; a link of
        // "" and a link of null behave the same.
        final MCSPost post = new MCSPost();
        if(message != null && !message.isEmpty())
            post.message = message;
        if(name != null && !name.isEmpty())
            post.name = name;
        if(caption != null && !caption.isEmpty())
            post.caption = caption;
        if(description != null && !description.isEmpty())
            post.description = description;
        if(link != null && !link.isEmpty())
            post.link = link;
        if(imageUrl != null && !imageUrl.isEmpty())
            post.imageURL = imageUrl;

        log("Try post on wall...");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Post on wall...");
                // Shows the library's posting dialog; success or failure comes back through
                // PostOnWallCallback.
                social.postOnWallDialog(post, new MCSocial.PostOnWallCallback() {
                    @Override
                    public void onSuccess(MCSocial mcsSocial, MCSPost post)
                    {
                        log("Post on wall... COMPLETED");
                        callbacks.OnPostOnWallCompleted(true, "");
                    }

                    @Override
                    public void onError(MCSocial mcSocial, MCSocialException e) {
                        log("Post on wall... ERROR: " + e.getMessage());
                        callbacks.OnPostOnWallCompleted(false, e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Show standard Google achievements activity
     */
    public static void ShowAchievements()
    {
        // Login is checked asynchronously first; when logged out only a log line is written, no UI
        // appears and nothing is reported back.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean loggedIn)
                    {
                        if(loggedIn)
                        {
                            log("Show achievements list...");
                            // Only an error callback is supplied, so a successful display produces
                            // no further action here.
                            MCSGoogleGames.instance().achievements().showAll(new MCSGoogleGamesAchievements.ShowAchievementsCallback() {
                                @Override
                                public void onError(MCSocialException ex)
                                {
                                    log("Show achievements list... ERROR: " + ex.getMessage());
                                    // Errors are shown to the player as a long toast using the
                                    // exception's description rather than its message.
                                    Toast.makeText(mActivity, ex.getDescription(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else
                            log("Not logged in");
                    }
                });
            }
        });
    }

    /**
     * @param callback callback to fill when load completed
     */
    public static void LoadAchievements(final GenericDataCallbacks callback)
    {
        log("Try load achievements...");

        // No login check here, unlike ShowAchievements; a logged-out state comes back as an error
        // with its code.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Load achievements...");
                MCSGoogleGames.instance().achievements().getList(false,
                        new MCSGoogleGamesAchievements.AchievementListCallback()
                {
                    @Override
                    public void onSuccess(List<MCSAchievement> list)
                    {
                        // A null list gives "[]", and null or unconvertible achievements are
                        // skipped.
                        JSONArray ret = achievementsToJsonArray(list);
                        log("Achievements list: " + ret.toString());
                        // On success the code is always 0 and the message empty.
                        callback.OnCompleted(true, ret.toString(), 0, "");
                    }

                    @Override
                    public void onError(MCSocialException e)
                    {
                        logError("Can't load achievements: " + e.getMessage());
                        // On failure the library's error code is passed to the caller unchanged.
                        callback.OnCompleted(false, "", e.getCode(), e.getMessage());
                    }
                });
            }
        });
    }

    /**
     * @param id Achievement id (as it set in the Google section)
     * @param steps Number of steps to add
     * @param callback callback to fill when action completed
     */
    public static void IncrementAchievement(final String id, final int steps, final GenericStatusCallbacks callback)
    {
        log("Try increment achievement " + id + " up to " + steps + " steps...");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Increment achievement " + id + " up to " + steps + " steps...");
                // steps is passed unchanged to increment; the success callback reports code 0, the
                // error callback the exception's code.
                MCSGoogleGames.instance().achievements().increment(id, steps, new MCSGoogleGamesAchievements.AchievementCallback() {
                    @Override
                    public void onSuccess(String achievementId)
                    {
                        log("Increment achievement " + id + " up to " + steps + " steps... DONE");
                        callback.OnCompleted(true, 0, "");
                    }

                    @Override
                    public void onError(String achievementId, MCSocialException ex)
                    {
                        logError("Increment achievement " + id + " up to " + steps + " steps error: " + ex.getCode() + " / " + ex.getMessage());
                        callback.OnCompleted(false, ex.getCode(), ex.getMessage());
                    }
                });
            }
        });
    }

    /**
     * @param id Achievement id (as it set in the Google section)
     * @param steps Number of steps to set
     * @param callback callback to fill when action completed
     */
    public static void SetAchievementSteps(final String id, final int steps, final GenericStatusCallbacks callback)
    {
        log("Try set achievement " + id + " steps to " + steps + "...");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Set achievement " + id + " steps to " + steps + "...");
                // Sets the step count to steps through setSteps; results reach the caller the same
                // way as for IncrementAchievement.
                MCSGoogleGames.instance().achievements().setSteps(id, steps, new MCSGoogleGamesAchievements.AchievementCallback() {
                    @Override
                    public void onSuccess(String achievementId)
                    {
                        log("Set achievement " + id + " steps to " + steps + "... DONE");
                        callback.OnCompleted(true, 0, "");
                    }

                    @Override
                    public void onError(String achievementId, MCSocialException ex)
                    {
                        logError("Set achievement " + id + " steps to " + steps + " error: " + ex.getCode() + " / " + ex.getMessage());
                        callback.OnCompleted(false, ex.getCode(), ex.getMessage());
                    }
                });
            }
        });
    }

    /**
     * @param id Achievement id (as it set in the Google section)
     * @param callback callback to fill when action completed
     */
    public static void UnlockAchievement(final String id, final GenericStatusCallbacks callback)
    {
        log("Try unlock achievement " + id + "...");

        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                log("Unlock achievement " + id + "...");
                // Unlocks the achievement with no step count; success and failure use the same
                // code convention as the other achievement calls.
                MCSGoogleGames.instance().achievements().unlock(id, new MCSGoogleGamesAchievements.AchievementCallback() {
                    @Override
                    public void onSuccess(String s)
                    {
                        log("Unlock achievement " + id + "... DONE");
                        callback.OnCompleted(true, 0, "");
                    }

                    @Override
                    public void onError(String s, MCSocialException ex)
                    {
                        logError("Increment achievement " + id + " error: " + ex.getCode() + " / " + ex.getMessage());
                        callback.OnCompleted(false, ex.getCode(), ex.getMessage());
                    }
                });
            }
        });
    }

    /**
     * Show standard Google play leaderboards UI activity
     */
    public static void ShowLeaderboards()
    {
        // Same guard as ShowAchievements: when logged out, only a log line.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean loggedIn)
                    {
                        if(loggedIn)
                        {
                            log("Show leaderboards list...");
                            MCSGoogleGames.instance().leaderboards().showAll(new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                                @Override
                                public void onError(String leaderboardId, MCSocialException ex)
                                {
                                    log("Show leaderboards list... ERROR: " + ex.getMessage());
                                    // Failures are shown only as a toast; the caller gets no
                                    // result.
                                    Toast.makeText(mActivity, ex.getDescription(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else
                            log("Not logged in");
                    }
                });
            }
        });
    }

    /**
     * @param id Leaderboard id (identifier of the Google section)
     */
    public static void ShowLeaderboard(final String id)
    {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The login check comes before show(id), so a logged-out player sees nothing and
                // only a log line is written.
                MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean loggedIn)
                    {
                        if(loggedIn)
                        {
                            log("Show leaderboard " + id + "...");

                            MCSGoogleGames.instance().leaderboards().show(id, new MCSGoogleGamesLeaderboards.ShowLeaderboardCallback() {
                                @Override
                                public void onError(String leaderboardId, MCSocialException ex) {
                                    log("Show leaderboard " + id + " error: " + ex.getMessage());
                                    // The error toast uses the exception's description; the
                                    // leaderboard id shows up only in the log.
                                    Toast.makeText(mActivity, ex.getDescription(), Toast.LENGTH_LONG).show();
                                }
                            });
                        }
                        else
                            log("Not logged in");
                    }
                });
            }
        });
    }

    /**
     * @param id Leaderboard id (identifier of the Google section)
     * @param value Score to submit
     */
    public static void SubmitScore(final String id, final int value)
    {
        log("Try submit score " + value + " to " + id + "...");

        // Fire-and-forget: the caller gets no callback, and both success and failure only reach
        // the log.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When logged out the score is not submitted anywhere; it is only logged.
                MCSGoogleGames.instance().isLoggedInAsync(new MCSGooglePlus.IsLoggedInCallback() {
                    @Override
                    public void onResult(boolean loggedIn)
                    {
                        if(loggedIn)
                        {
                            log("Submit score " + value + " to " + id + "...");
                            MCSGoogleGames.instance().leaderboards().submitScore(id, value, new MCSGoogleGamesLeaderboards.SubmitScoreCallback() {
                                @Override
                                public void onSuccess(String boardId, long boardValue)
                                {
                                    log("Submit score " + value + " to " + id + " SUCCESS");
                                }

                                @Override
                                public void onError(String boardId, MCSocialException e)
                                {
                                    log("Submit score " + value + " to " + id + " ERROR: " + e.getMessage());
                                }
                            });
                        }
                        else
                            log("Not logged in");
                    }
                });
            }
        });
    }

    /**
     * Returns null for a null user or a failed conversion, and callers pass that null on as the
     * user JSON.
     */
    private static String userTojson(MCSUser user)
    {
        JSONObject json = userToJsonObject(user);
        return json != null ? json.toString() : null;
    }

    /**
     * Users that convert to null are skipped, so three users with one failure give a two-element
     * array.
     */
    private static String usersToJson(List<MCSUser> users)
    {
        JSONArray ret = new JSONArray();
        for (MCSUser u : users)
        {
            JSONObject json = userToJsonObject(u);
            if(json != null)
                ret.put(json);
        }
        return ret.toString();
    }

    /**
     * Returns the user as a flat JSON object, or null when the user is null or any put fails.
     * Unlike the auth info path, a partly built object is discarded.
     */
    private static JSONObject userToJsonObject(MCSUser user)
    {
        if(user != null)
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("socialId", user.socialId());
                json.put("displayName", user.displayName());
                json.put("age", user.age());
                json.put("birthDate", user.birthDate());
                json.put("firstName", user.firstName());
                json.put("fullName", user.fullName());
                json.put("gender", user.gender());
                json.put("lastName", user.lastName());
                json.put("middleName", user.middleName());
                json.put("location", user.location());
                json.put("nick", user.nick());
                json.put("userId", user.userId());
                // Two avatar URLs are requested, as 128 by 128 and 256 by 256 squares, under
                // separate keys.
                json.put("avatar128", user.getAvatarUrl(128, 128));
                json.put("avatar256", user.getAvatarUrl(256, 256));
                return json;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                log("Can't convert MCSUser to json: " +e.getMessage());
            }
        }
        return null;
    }

    /**
     * Always returns an array: a null list gives an empty one, and entries that convert to null
     * are left out.
     */
    private static JSONArray achievementsToJsonArray(List<MCSAchievement> list)
    {
        JSONArray ret = new JSONArray();
        if(list != null)
        {
            for(MCSAchievement a : list)
            {
                JSONObject json = achievementToJsonObject(a);
                if(json != null)
                    ret.put(json);
            }
        }
        return ret;
    }

    /**
     * Same pattern as userToJsonObject: null for a null achievement or a failed put, otherwise one
     * flat object.
     */
    private static JSONObject achievementToJsonObject(MCSAchievement achievement)
    {
        if(achievement != null)
        {
            JSONObject json = new JSONObject();
            try
            {
                json.put("achievementId", achievement.achievementId());
                json.put("currentSteps", achievement.currentSteps());
                json.put("totalSteps", achievement.totalSteps());
                json.put("description", achievement.description());
                json.put("name", achievement.name());
                json.put("isIncremental", achievement.isIncremental());
                json.put("completionPercent", achievement.completionPercent());
                json.put("state", achievement.state());
                return json;
            }
            catch (JSONException e)
            {
                e.printStackTrace();
                log("Can't convert MCSAchievement to json: " +e.getMessage());
            }
        }
        return null;
    }



    /**
     * Acts only on an MCSGoogleConnectionException that reports a service problem; any other
     * exception is ignored.
     */
    private static void TryHandleGoogleException(MCSocialException ex)
    {
        if(ex instanceof MCSGoogleConnectionException)
        {
            final MCSGoogleConnectionException ge = (MCSGoogleConnectionException)ex;
            if(ge.isServiceProblem())
            {
                // The dialog is built on mActivity, with its texts taken from the app's string
                // resources.
                new AlertDialog.Builder(mActivity)
                        .setMessage(R.string.mcsocial_google_services_problem)
                        .setPositiveButton(R.string.mcsocial_google_services_problem_yes, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The positive button hands the captured exception to
                                // tryResolveServiceProblem.
                                MCSGooglePlus.tryResolveServiceProblem(ge);
                            }
                        })
                        .setNegativeButton(R.string.mcsocial_google_services_problem_no, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                // The negative button only closes the dialog; nothing else is
                                // attempted.
                                dialogInterface.dismiss();
                            }
                        })
                        .show();
            }
        }
    }

    private static void log(String log)
    {
        // Debug priority; logError writes at error priority under the same tag.
        Log.d(TAG, log);
    }

    private static void logError(String msg)
    {
        Log.e(TAG, msg);
    }

    /**
     * Login result: true with an empty message, or false with the error text.
     */
    public static interface LoginCallbacks
    {
        public void OnLoginCallback(boolean success, String message);
    }

    public static interface ProfileCallbacks
    {
        /**
         * userJson holds an object for single-profile requests and an array for list requests. It
         * is empty on failure and can be null on success.
         */
        public void OnProfileCallback(boolean success, String userJson, String message);
    }

    public static interface InviteCallbacks
    {
        /**
         * usersJson is a JSON array of invited ids on success and empty on failure.
         */
        public void OnInviteCompleted(boolean success, String usersJson, String message);
    }

    public static interface PostCallbacks
    {
        /**
         * Wall post result: true with an empty message, or false with the error text.
         */
        public void OnPostOnWallCompleted(boolean success, String message);
    }

    public static interface AuthInfoCallbacks
    {
        /**
         * authInfoJson is always JSON object text, "{}" when there is no auth info.
         */
        public void OnAuthInfoCallback(boolean success, String authInfoJson);
    }

    public static interface LoggedInCallback
    {
        /**
         * Used both as a public callback and inside Logout, where it always receives false.
         */
        public void OnLoggedInResult(boolean loggedIn);
    }

    public static interface GenericDataCallbacks
    {
        /**
         * data is a JSON array string on success; code is 0 on success and the library's error
         * code on failure.
         */
        public void OnCompleted(boolean success, String data, int code, String message);
    }

    public static interface GenericStatusCallbacks
    {
        /**
         * Like GenericDataCallbacks but without a payload: code 0 on success, the library's code
         * otherwise.
         */
        public void OnCompleted(boolean success, int code, String message);
    }
}
