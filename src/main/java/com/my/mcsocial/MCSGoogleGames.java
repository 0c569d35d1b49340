/*
 * Adapts Google Play Games to the MCSocial interface as a lazily created singleton bound to one
 * game Activity. attachGameActivity builds a GoogleApiClient configuration and hands it to an
 * MCSGoogleQueue. Login, logout, user lookups and sign-in checks are each wrapped as a queue
 * operation, and its execute, onError or onConnectionFailed branch turns the outcome into the
 * caller's callback. Results from Google's sign-in and resolution screens come back through
 * MCSLifecycle result listeners keyed by RESOLUTION_REQUEST. Settings read by the nested
 * ExternalSDK go into static fields that later client builders read, and the signed-in credential
 * is cached in mAuthInfo until logout or a failed check clears it.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.games.PlayerBuffer;
import com.google.android.gms.games.Players;
import com.google.android.gms.games.stats.Stats;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MCSGoogleGames extends MCSocial {

    /**
     * Request code used both for connection resolution in login and for the sign-in activity in
     * getAuthInfoAsync; each result listener matches on it to pick out its own activity result.
     */
    private static final int RESOLUTION_REQUEST = 12354;

    /**
     * Created on the first instance() call, and only while Google Plus support is enabled; until
     * then it stays null.
     */
    private static MCSGoogleGames mInstance;

    /**
     * Activity that launches the resolution and sign-in screens. It is null until
     * attachGameActivity and again after detachGameActivity, and most public calls refuse to queue
     * work while it is null.
     */
    private Activity mGameActivity;

    /**
     * Volatile because logout sets it on the calling thread, sign-out result and queue callbacks
     * clear it, and isLoggedInAsync reads it.
     */
    private volatile boolean mLoggingOut;

    /**
     * Cached sign-in credential. While it is non-null, getAuthInfoAsync returns it without
     * queueing anything; logout and failing isLoggedInAsync checks reset it to null.
     */
    private MCSAuthInfo mAuthInfo;

    /**
     * Each helper is created lazily on first access once an activity is attached, and shares this
     * object's queue.
     */
    private MCSGoogleGamesAchievements mAchievements;
    private MCSGoogleGamesLeaderboards mLeaderboards;

    private boolean mConnected = false;

    /**
     * Attached to every client built by createApiClientBuilder; these listeners only log, while
     * each queued operation handles its own outcome through its own callbacks.
     */
    private GoogleApiClient.ConnectionCallbacks mConnectionCallbacks = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(Bundle connectionHint) {
            // The hint bundle may be null, so it is logged only when present.
            if (connectionHint != null) {
                MCSLog.v(connectionHint.toString());
            }
        }
        @Override
        public void onConnectionSuspended(int cause) {
            MCSLog.v("" + cause);
        }
    };

    /**
     * Failures are only logged here; queued operations report them to callers through their own
     * onConnectionFailed.
     */
    private GoogleApiClient.OnConnectionFailedListener mOnConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(ConnectionResult result) {
            MCSLog.v(result.toString());
        }
    };

    /**
     * Runs callbacks on the UI thread; isLoggedInAsync uses it to answer without going through the
     * queue.
     */
    private final MCSUiThreadHelper mUiThread;

    /**
     * All user-facing Google work here is added to this queue rather than calling the client
     * directly.
     */
    private final MCSGoogleQueue mQueue;

    /**
     * Client ID and credential mode, set by ExternalSDK.readSettings. They are read each time
     * createApiClientBuilder runs, so settings must be loaded before the activity is attached for
     * them to apply. REQUEST_TOKEN true asks for an ID token; false asks for a server auth code.
     */
    private static String APP_ID;
    private static boolean REQUEST_TOKEN;

    /**
     * Private so that instances come only from instance(); the UI helper is bound to the
     * application context and to this object.
     */
    private MCSGoogleGames() {
        mUiThread = new MCSUiThreadHelper(getAppContext(), this);
        mQueue = new MCSGoogleQueue();
    }

    /**
     * Synchronized so two threads cannot each create an instance. It returns null while
     * MCSGooglePlus is disabled, so callers must check the result.
     */
    public static synchronized MCSGoogleGames instance() {
        if(mInstance == null && MCSGooglePlus.isEnabled()) {
            mInstance = new MCSGoogleGames();
        }
        return mInstance;
    }

    /**
     * Call this before any other operation: it gives the queue a client builder with no explicit
     * account, built against this activity.
     */
    public void attachGameActivity(Activity activity) {
        mGameActivity = activity;
        mQueue.init(createApiClientBuilder(mGameActivity, null), activity);
    }

    /**
     * Stops queued work and disconnects the client before dropping the activity. After that, calls
     * that check the activity log an error and do nothing until an activity is attached again.
     */
    public void detachGameActivity() {
        mQueue.stop();
        mQueue.disconnectApiClient();
        mGameActivity = null;
    }

    /**
     * Returns null, after logging, if no activity is attached and none was created earlier; once
     * created, the same object is returned even after detaching.
     */
    public MCSGoogleGamesAchievements achievements() {
        if (checkGameActivityAttached() && mAchievements == null) {
            mAchievements = new MCSGoogleGamesAchievements(mQueue);
        }
        return mAchievements;
    }

    public MCSGoogleGamesLeaderboards leaderboards() {
        if (checkGameActivityAttached() && mLeaderboards == null) {
            mLeaderboards = new MCSGoogleGamesLeaderboards(mQueue);
        }
        return mLeaderboards;
    }

    @Override
    public MCSAuthInfo getAuthInfo() {
        return null;
    }

    @Override
    public int socialId() {
        // This identifier is stamped into the MCSAuthInfo built by getAuthInfoAsync.
        return 7;
    }

    @Override
    public void login(MCSocial.LoginCallback callback) {
        // Delegates with no explicit account, and the two-argument overload below turns resolution
        // on.
        login(null, callback);
    }

    public void login(String email, MCSocial.LoginCallback callback) {
        login(email, true, callback);
    }

    /**
     * With shouldResolve false, a connection failure that has a resolution is reported as
     * MCSGoogleConnectionException instead of opening Google's UI. When no activity is attached,
     * nothing is queued and the callback is never called.
     */
    public void login(final String email, final boolean shouldResolve, final MCSocial.LoginCallback callback) {
        if (checkGameActivityAttached()) {
            // A non-empty email replaces the queue's client builder before the login operation is
            // queued, so the operation runs against the rebuilt client.
            if (email != null && email.length() > 0) {
                MCSLog.w("Avoid to login in Google Games with an explicit account. Use login(callback) method.");
                mQueue.init(createApiClientBuilder(mGameActivity, email), mGameActivity);
            }
            mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {

                @Override
                public void execute(GoogleApiClient apiClient) {
                    MCSLog.w("MCSGoogleGames:login execute");
                    // When the client is not connected, the queue is asked to connect using this
                    // callback. When it is already connected, login is confirmed by obtaining auth
                    // info, which may open Google's sign-in screen; a null result becomes an
                    // error.
                    if (!apiClient.isConnected()) {
                        mQueue.connectApiClient(MCSGoogleGames.this, callback);
                    } else {
                        getAuthInfoAsync(new MCSGooglePlus.GetAuthInfoCallback() {
                            @Override
                            public void onResult(MCSAuthInfo authInfo) {
                                if (authInfo != null) {
                                    callback.onSuccess(MCSGoogleGames.this);
                                    MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
                                } else {
                                    callback.onError(MCSGoogleGames.this, new MCSocialException("Can not authenticate user", new Exception()));
                                }
                            }
                        });
                    }
                }

                @Override
                public void onError(MCSocialException ex) {
                    MCSLog.w("MCSGoogleGames:login onError");
                    callback.onError(MCSGoogleGames.this, ex);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    MCSLog.w("MCSGoogleGames:login onConnectionFailed");
                    // Google's resolution UI opens only for a resolvable failure with
                    // shouldResolve set. Any other failure goes straight to onError, wrapped in
                    // MCSGoogleConnectionException.
                    if (connectionResult.hasResolution() && shouldResolve) {
                        try {
                            // The listener is registered before the resolution starts so it is
                            // already in place when the result arrives; it removes itself once the
                            // matching request code comes back.
                            MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
                                                                    @Override
                                                                    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                                                                        if (requestCode == RESOLUTION_REQUEST) {
                                                                            MCSLifecycle.unregisterResultListener(this);
                                                                            // RESULT_OK means the user completed the resolution,
                                                                            // so the connection is retried with the same
                                                                            // callback. Any other result code is reported as a
                                                                            // user cancellation.
                                                                            if (resultCode == Activity.RESULT_OK) {
                                                                                mQueue.connectApiClient(MCSGoogleGames.this, callback);
                                                                                mConnected = true;

                                                                                MCSocialTracker.instance().trackLogin(MCSGoogleGames.this);
                                                                            } else {
                                                                                callback.onError(MCSGoogleGames.this, new MCSUserCancelException());
                                                                            }
                                                                        }
                                                                    }
                                                                }
                            );
                            // Starts Google's resolution activity from the game activity; its
                            // result returns through the listener registered above.
                            connectionResult.startResolutionForResult(mGameActivity, RESOLUTION_REQUEST);
                        } catch (IntentSender.SendIntentException ex) {
                            callback.onError(MCSGoogleGames.this, new MCSocialException(ex));
                        }
                    } else {
                        callback.onError(MCSGoogleGames.this, new MCSGoogleConnectionException(connectionResult));
                    }
                }
            });
        }
    }

    private GoogleApiClient.Builder createApiClientBuilder(Context context, String email) {
        // A null context falls back to the application context.
        context = context != null ? context : getAppContext();
        GoogleSignInOptions.Builder optsBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN);
        // REQUEST_TOKEN decides which credential sign-in asks for, with APP_ID as the client ID;
        // getAuthInfoAsync later reads the matching field from the account.
        if (REQUEST_TOKEN) {
            optsBuilder.requestIdToken(APP_ID);
        } else {
            optsBuilder.requestServerAuthCode(APP_ID);
        }
        GoogleSignInOptions signInOptions = optsBuilder.build();

        return new GoogleApiClient.Builder(context)
                .addApi(Games.API)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addScope(Games.SCOPE_GAMES)
                .addConnectionCallbacks(mConnectionCallbacks)
                .addOnConnectionFailedListener(mOnConnectionFailedListener);
    }

    @Override
    public void logout() {
        // Set before the sign-out is queued and cleared when the operation ends (the sign-out
        // result, an error or a failed connection), so isLoggedInAsync reports false for the
        // whole window.
        mLoggingOut = true;
        // The cached credential is dropped at once, before the sign-out runs, so getAuthInfoAsync
        // cannot hand out the old one.
        mAuthInfo = null;
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(final GoogleApiClient apiClient) {
                // Stops the queue before signing out; the client is disconnected only after the
                // sign-out result arrives.
                mQueue.stop();
                final PendingResult<Status> pendingResult = Games.signOut(apiClient);
                pendingResult.setResultCallback(new ResultCallback<Status>() {
                    @Override
                    public void onResult(Status status) {
                        if (status.isSuccess()) {
                            MCSLog.i("Successfully logout from Google Play Games");
                        } else {
                            MCSLog.error("Fail to logout from Google Play Games");
                        }
                        // Disconnects whether or not the sign-out succeeded, and only then ends
                        // the logging-out window.
                        apiClient.disconnect();
                        mLoggingOut = false;
                    }
                });
            }

            @Override
            public void onError(MCSocialException ex) {
                MCSLog.error("Fail to logout from Google Play Games", ex);
                mLoggingOut = false;
            }

            @Override
            public void onConnectionFailed(ConnectionResult connectionResult) {
                // A failed connection is treated as already signed out, so it is logged at info
                // level rather than as an error.
                MCSLog.i("Already logged out from Google Play Games");
                mLoggingOut = false;
            }
        });
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void getCurrentUser(final MCSocial.UserCallback callback) {
        if (checkGameActivityAttached()) {
            mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {

                @Override
                public void execute(GoogleApiClient apiClient) {
                    // getCurrentPlayer answers synchronously from the connected client and may
                    // return null, which is turned into an error for the callback.
                    Player player = Games.Players.getCurrentPlayer(apiClient);
                    if (player != null) {
                        MCSUser user = MCSGoogleGamesUser.fromPlayer(player);
                        callback.onSuccess(MCSGoogleGames.this, user);
                        // User info is sent to the tracker only after the caller has received the
                        // user.
                        MCSocialTracker.instance().sendUserInfo(MCSGoogleGames.this, user);
                    } else {
                        callback.onError(MCSGoogleGames.this, new MCSocialException(-1, "Не удалось получить текущего пользователя"));
                    }
                }

                @Override
                public void onError(MCSocialException ex) {
                    callback.onError(MCSGoogleGames.this, ex);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    // Sign-in-required and resolution-required failures are reported as not logged
                    // in, so callers can tell a missing login apart from other connection errors.
                    if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                        callback.onError(MCSGoogleGames.this, new MCSNotLoggedInException());
                    } else {
                        callback.onError(MCSGoogleGames.this, new MCSGoogleConnectionException(connectionResult));
                    }
                }
            });
        }
    }

    @Override
    public void getFriendsIds(final MCSocial.UserIdsCallback callback) {
        MCSLog.w("MCSGoogleGames.getFriendsIds does nothing!");
    }

    @Override
    public void getUser(final String userId, final MCSocial.UserCallback callback) {
        if (checkGameActivityAttached()) {
            mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {

                @Override
                public void execute(GoogleApiClient apiClient) {
                    // The load is asynchronous; the result callback runs when Google answers.
                    final PendingResult<Players.LoadPlayersResult> res = Games.Players.loadPlayer(apiClient, userId);
                    res.setResultCallback(new ResultCallback<Players.LoadPlayersResult>() {
                        @Override
                        public void onResult(Players.LoadPlayersResult loadPlayersResult) {
                            boolean error = true;
                            PlayerBuffer players = loadPlayersResult.getPlayers();
                            // Exactly one player is accepted. Zero or several players, a null
                            // buffer or a null first entry all end in MCSNotFoundException for the
                            // requested ID.
                            if (players != null && players.getCount() == 1) {
                                Player player = players.get(0);
                                if (player != null) {
                                    error = false;
                                    callback.onSuccess(MCSGoogleGames.this, MCSGoogleGamesUser.fromPlayer(player));
                                }
                            }
                            // Closed whatever the count, after the player has been converted.
                            if (players != null) {
                                players.close();
                            }
                            if (error) {
                                callback.onError(MCSGoogleGames.this, new MCSNotFoundException("user", userId));
                            }
                        }
                    });
                }

                @Override
                public void onError(MCSocialException ex) {
                    callback.onError(MCSGoogleGames.this, ex);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED || connectionResult.getErrorCode() == ConnectionResult.RESOLUTION_REQUIRED) {
                        callback.onError(MCSGoogleGames.this, new MCSNotLoggedInException());
                    } else {
                        callback.onError(MCSGoogleGames.this, new MCSGoogleConnectionException(connectionResult));
                    }
                }
            });
        }
    }

    @Override
    public void getUsers(final List<String> userIds, final MCSocial.UserListCallback callback) {
        MCSLog.w("MCSGoogleGames.getUsers does nothing!");
    }

    @Override
    public void postOnWall(final MCSPost post, final MCSocial.PostOnWallCallback callback) {
        MCSLog.w("MCSGoogleGames.postOnWall does nothing!");
    }

    @Override
    public void postOnWallDialog(final MCSPost post, final MCSocial.PostOnWallCallback callback) {
        MCSLog.w("MCSGoogleGames.postOnWallDialog does nothing!");
    }

    @Override
    public void postOnUserWall(final MCSPost post, final String userId, final MCSocial.PostOnWallCallback callback) {
        MCSLog.w("MCSGoogleGames.postOnUserWall does nothing!");
    }

    @Override
    public void joinGroup(final String groupId, final MCSocial.MCSOperationCallback callback) {

    }

    @Override
    public void leaveGroup(final String groupId, final MCSocial.MCSOperationCallback callback) {

    }

    @Override
    public void isGroupMember(final String groupId, final MCSocial.MCSGroupMemberCallback callback) {

    }

    @Override
    public void sendInvite(final MCSInvite invite, MCSocial.InviteCallback callback) {
        MCSLog.w("MCSGoogleGames.sendInvite does nothing!");
    }

    @Override
    public void sendGameRequest(final MCSInvite invite, final MCSocial.InviteCallback callback) {
        MCSLog.w("MCSGoogleGames.sendGameRequest does nothing!");
    }

    @Override
    public void sendGift(MCSGift gift, MCSocial.GiftCallback callback) {
        MCSLog.w("MCSGoogleGames.sendGift does nothing!");
    }

    @Override
    public void checkGifts(MCSocial.GiftCheckCallback callback) {
        MCSLog.w("MCSGoogleGames.checkGift does nothing!");
    }

    public void isLoggedInAsync(final MCSGooglePlus.IsLoggedInCallback callback) {
        if (checkGameActivityAttached()) {
            // While a logout is in progress, the answer is false at once, posted through the UI
            // thread helper instead of being queued behind the sign-out.
            if (mLoggingOut) {
                mUiThread.invokeCustom(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(false);
                    }
                });
            } else {
                mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {

                    @Override
                    public void execute(final GoogleApiClient apiClient) {
                        // A connected Games API is not enough on its own: player stats are
                        // force-reloaded with a 5-second limit, and only a successful status
                        // counts as logged in, so a timeout yields false.
                        if (apiClient.hasConnectedApi(Games.API)) {
                            PendingResult<Stats.LoadPlayerStatsResult> res = Games.Stats.loadPlayerStats(apiClient, true);
                            res.setResultCallback(new ResultCallback<Stats.LoadPlayerStatsResult>() {
                                @Override
                                public void onResult(Stats.LoadPlayerStatsResult loadPlayerStatsResult) {
                                    if (loadPlayerStatsResult.getStatus().isSuccess()) {
                                        callback.onResult(true);
                                    } else {
                                        callback.onResult(false);
                                    }
                                }
                            }, 5, TimeUnit.SECONDS);
                        } else {
                            // Each branch that concludes the user is not connected drops the
                            // cached credential, so the next getAuthInfoAsync signs in again.
                            mAuthInfo = null;
                            callback.onResult(false);
                        }
                    }

                    @Override
                    public void onError(MCSocialException ex) {
                        mAuthInfo = null;
                        callback.onResult(false);
                    }

                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        mAuthInfo = null;
                        callback.onResult(false);
                    }
                });
            }
        }
    }

    /**
     * A cached credential is delivered at once on the caller's thread. Otherwise, with an activity
     * attached, a background queue operation launches Google's sign-in activity, and the listener
     * builds MCSAuthInfo from its result. With neither a cache nor an activity, the callback is
     * not called.
     */
    public void getAuthInfoAsync(final MCSGooglePlus.GetAuthInfoCallback callback) {
        if (mAuthInfo != null) {
            callback.onResult(mAuthInfo);
        } else if (checkGameActivityAttached()) {
            mQueue.add(new MCSGoogleQueue.GoogleBackgroundOperation() {

                @Override
                public void execute(GoogleApiClient apiClient, Handler mainHandler) {
                    try {
                        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);

                        // Registered before the sign-in activity starts so its result is not
                        // missed.
                        MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
                                                                @Override
                                                                public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                                                                    // Unrelated activity results leave the listener in
                                                                    // place; it removes itself once the sign-in result
                                                                    // comes back.
                                                                    if (requestCode == RESOLUTION_REQUEST) {
                                                                        MCSLifecycle.unregisterResultListener(this);
                                                                        try {
                                                                            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                                                                            // A missing or unsuccessful sign-in result is
                                                                            // reported to the caller as null.
                                                                            if (signInResult != null && signInResult.isSuccess()) {
                                                                                GoogleSignInAccount acc = signInResult.getSignInAccount();
                                                                                if (acc != null) {
                                                                                    // Stores the ID token when REQUEST_TOKEN is set and
                                                                                    // the server auth code otherwise, matching what
                                                                                    // createApiClientBuilder requested, and caches the
                                                                                    // result for later calls.
                                                                                    mAuthInfo = new MCSAuthInfo(socialId(), REQUEST_TOKEN ? acc.getIdToken() : acc.getServerAuthCode(), null, 0);
                                                                                    callback.onResult(mAuthInfo);
                                                                                }
                                                                            } else {
                                                                                MCSLog.error("MCSGoogleGames getAuthInfoAsync incorrect result: " + signInResult);
                                                                                callback.onResult(null);
                                                                            }
                                                                        } catch (Exception ex) {
                                                                            MCSLog.error("MCSGoogleGames getAuthInfo after resolution", ex);
                                                                            callback.onResult(null);
                                                                        }
                                                                    }
                                                                }
                                                            }
                        );

                        // Launched from the game activity so that MCSLifecycle can route its
                        // result to the listener above.
                        mGameActivity.startActivityForResult(signInIntent, RESOLUTION_REQUEST);
                    } catch (Exception ex) {
                        // Failures while building the intent, registering the listener or starting
                        // the activity report null to the caller.
                        Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo", ex);
                        callback.onResult(null);
                    }
                }

                @Override
                public void onError(MCSocialException ex) {
                    Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo onError", ex);
                    callback.onResult(null);
                }

                @Override
                public void onConnectionFailed(ConnectionResult connectionResult) {
                    Log.e("MCSGoogleGames", "MCSGoogleGames getAuthInfo onConnectionFailed");
                    callback.onResult(null);
                }
            });
        }
    }

    /**
     * Logs rather than throws, so callers simply skip their work when this returns false.
     */
    private boolean checkGameActivityAttached() {
        if (mGameActivity == null) {
            MCSLog.error("Game activity is not attached to MCSGoogleGames. Did you call attachGameActivity() method?");
        }
        return mGameActivity != null;
    }

    /***************************************************************************
     * ExternalSDK implementation
     **************************************************************************/
    static class ExternalSDK implements MCSConfig.ExternalSDK {

        /**
         * Expects the parser on a start tag named by getSdkName. ClientId and RequestToken
         * attributes fill the static settings, and other attributes are ignored. The element must
         * have no child elements, because the next tag has to be its own end tag or require
         * throws.
         */
        @Override
        public void readSettings(XmlPullParser xpp) throws XmlPullParserException, IOException {
            String tagName = getSdkName();
            xpp.require(XmlPullParser.START_TAG, null, tagName);

            int len = xpp.getAttributeCount();
            for (int index = 0; index < len; index++) {
                String name =  xpp.getAttributeName(index);
                String value =  xpp.getAttributeValue(index);

                if ("ClientId".equals(name)) {
                    APP_ID = value;
                }
                if ("RequestToken".equals(name)) {
                    // parseBoolean yields true only for "true", in any letter case; any other
                    // value, such as "yes", gives false and so selects server-auth-code mode.
                    REQUEST_TOKEN = Boolean.parseBoolean(value);
                }
            }
            // Skips whitespace to the next tag, which require then insists is this element's
            // closing tag; for example, a self-closing GoogleGames element with both attributes
            // passes.
            xpp.nextTag();

            xpp.require(XmlPullParser.END_TAG, null, tagName);
        }

        @Override
        public String getSdkName() {
            // Element name that readSettings requires on both the opening and closing tag.
            return "GoogleGames";
        }
    }

}
