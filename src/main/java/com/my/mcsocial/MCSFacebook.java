/*
 * Facebook social built on the Facebook SDK. A single lazily created instance owns one
 * CallbackManager, and its constructor forwards every activity result from MCSLifecycle to that
 * manager. Login, share and game requests register a FacebookCallback on that manager and then
 * open the SDK screen on MCSLifecycle.currentActivity(). User and friend queries check the login
 * first, report a missing login through mUiThread and otherwise run an asynchronous Graph request
 * whose callback turns JSON into MCSUser objects. Several methods only log a warning and never
 * call their callback.
 */
package com.my.mcsocial;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookRequestError;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.GameRequestContent;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.GameRequestDialog;
import com.facebook.share.widget.ShareDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Facebook social: login, game requests and posts through the Facebook SDK's screens, whose
 * results come back as activity results through MCSLifecycle; users and friends from the Graph API.
 */
public class MCSFacebook extends MCSocial {

    /**
     * Requested at login; reading friends depends on user_friends.
     */
    private static final List<String> READ_PERMISSIONS = Arrays.asList("public_profile", "user_friends");
    /**
     * Sent as the fields parameter with each user query, and these are the fields userFromJson
     * reads.
     */
    private static final String USER_FIELDS = "id,name,first_name,last_name";

    /**
     * Created on first use by instance() under the class lock.
     */
    private static MCSFacebook mInstance;

    private final CallbackManager mCallbackManager;
    private final MCSUiThreadHelper mUiThread;

    public static synchronized MCSFacebook instance() {
        if (mInstance == null) {
            mInstance = new MCSFacebook();
        }
        return mInstance;
    }

    private MCSFacebook() {
        // Used to deliver the not-logged-in errors and the empty getUsers result without a Graph
        // request.
        mUiThread = new MCSUiThreadHelper(getAppContext(), this);
        mCallbackManager = CallbackManager.Factory.create();
        // Stays registered for the life of the instance: every activity result goes to the SDK,
        // which passes on those of its own screens to the callback registered for them.
        MCSLifecycle.registerResultListener(new MCSLifecycle.ActivityResultListener() {
            @Override
            public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
                mCallbackManager.onActivityResult(requestCode, resultCode, data);
            }
        });
    }

    /** Returns null while not logged in; the expiration date is in seconds. */
    @Override
    public MCSAuthInfo getAuthInfo() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // The token is read before the check but used only when isLoggedIn is true; an expiry of
        // 5000999 ms becomes 5000 s.
        return isLoggedIn() ? new MCSAuthInfo(socialId(), token.getToken(), null, token.getExpires().getTime() / 1000) : null;
    }

    @Override
    public int socialId() {
        // The same id 1 is given to each MCSFacebookUser.
        return 1;
    }

    @Override
    public void login(final LoginCallback callback) {
        // When already logged in, the callback runs at once on the caller's thread and no login is
        // tracked.
        if (isLoggedIn()) {
            MCSLog.v("MCSFacebook user already logged in");
            callback.onSuccess(this);
            return;
        }
        // The callback fires when the login screen's result reaches mCallbackManager through the
        // lifecycle listener.
        LoginManager.getInstance().registerCallback(mCallbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                callback.onSuccess(MCSFacebook.this);
                // Login is tracked only after a fresh login and after the caller's callback.
                MCSocialTracker.instance().trackLogin(MCSFacebook.this);
            }

            @Override
            public void onCancel() {
                callback.onError(MCSFacebook.this, new MCSUserCancelException());
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(MCSFacebook.this, new MCSocialException(error));
            }
        });
        // Needs a current activity from MCSLifecycle to open the login screen.
        LoginManager.getInstance().logInWithReadPermissions(MCSLifecycle.currentActivity(), READ_PERMISSIONS);
    }

    @Override
    public void logout() {
        LoginManager.getInstance().logOut();
    }

    @Override
    public boolean isLoggedIn() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        // An expired token counts as logged out, so the Graph methods then fail with
        // MCSNotLoggedInException.
        return token != null && !token.isExpired();
    }

    @Override
    public void getCurrentUser(final UserCallback callback) {
        if (!isLoggedIn()) {
            // The error goes through mUiThread instead of being called directly on the caller's
            // thread.
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
            return;
        }
        GraphRequest request = GraphRequest.newMeRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(MCSFacebook.this, graphException(response.getError()));
                } else {
                    MCSUser user = userFromJson(object);
                    callback.onSuccess(MCSFacebook.this, user);
                    // The user info is sent to the tracker only after the caller's callback has
                    // run.
                    MCSocialTracker.instance().sendUserInfo(MCSFacebook.this, user);
                }
            }
        });
        request.setParameters(userFields());
        request.executeAsync();
    }

    @Override
    public void getFriendsIds(final UserIdsCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeCustom(new Runnable() {
                @Override
                public void run() {
                    callback.onError(MCSFacebook.this, new MCSNotLoggedInException());
                }
            });
            return;
        }
        GraphRequest.newMyFriendsRequest(AccessToken.getCurrentAccessToken(), new GraphRequest.GraphJSONArrayCallback() {
            @Override
            public void onCompleted(JSONArray objects, GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(MCSFacebook.this, graphException(response.getError()));
                } else {
                    List<String> ids = new ArrayList<String>();
                    for (int i = 0; i < objects.length(); i++) {
                        // Only each friend entry's id is kept, in the order the Graph API returned
                        // them.
                        ids.add(objects.optJSONObject(i).optString("id"));
                    }
                    callback.onSuccess(MCSFacebook.this, ids);
                }
            }
        }).executeAsync();
    }

    @Override
    public void getUser(final String id, final UserCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeUserError(callback, new MCSNotLoggedInException());
            return;
        }
        // The id is used as the Graph path, so the response is that user's object.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), id, new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(MCSFacebook.this, graphException(response.getError()));
                } else {
                    callback.onSuccess(MCSFacebook.this, userFromJson(response.getJSONObject()));
                }
            }
        });
        request.setParameters(userFields());
        request.executeAsync();
    }

    /** The users come in the order of ids; no ids give an empty list without a request. */
    @Override
    public void getUsers(final List<String> ids, final UserListCallback callback) {
        if (!isLoggedIn()) {
            mUiThread.invokeCustom(new Runnable() {
                @Override
                public void run() {
                    callback.onError(MCSFacebook.this, new MCSNotLoggedInException());
                }
            });
            return;
        }
        if (ids.isEmpty()) {
            mUiThread.invokeCustom(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(MCSFacebook.this, new ArrayList<MCSUser>());
                }
            });
            return;
        }
        // The empty path with an ids parameter makes the Graph API answer one object keyed by id.
        // For ids "1" and "2" it sends ids=1,2 and gets {"1":{...},"2":{...}}, which is read back
        // in the order of ids.
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), "", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    callback.onError(MCSFacebook.this, graphException(response.getError()));
                } else {
                    List<MCSUser> users = new ArrayList<MCSUser>();
                    for (String id : ids) {
                        users.add(userFromJson(response.getJSONObject().optJSONObject(id)));
                    }
                    callback.onSuccess(MCSFacebook.this, users);
                }
            }
        });
        Bundle parameters = userFields();
        parameters.putString("ids", TextUtils.join(",", ids));
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void postOnWall(MCSPost post, PostOnWallCallback callback) {
        // Only logs a warning; the callback is never called.
        MCSLog.w("MCSFacebook.postOnWall does nothing!");
    }

    /** Opens the share dialog for the post's link; its name, description, image and message go with it. */
    @Override
    public void postOnWallDialog(final MCSPost post, final PostOnWallCallback callback) {
        // The dialog's result comes back through mCallbackManager, like the login result.
        ShareDialog dialog = new ShareDialog(MCSLifecycle.currentActivity());
        dialog.registerCallback(mCallbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                MCSLog.v("MCSFacebook posted %s", result.getPostId());
                callback.onSuccess(MCSFacebook.this, post);
            }

            @Override
            public void onCancel() {
                callback.onError(MCSFacebook.this, new MCSUserCancelException());
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(MCSFacebook.this, new MCSocialException(error));
            }
        });
        // Title, description and quote are always set; link and image are set only when present,
        // because Uri.parse cannot take null.
        ShareLinkContent.Builder content = new ShareLinkContent.Builder()
                .setContentTitle(post.name)
                .setContentDescription(post.description)
                .setQuote(post.message);
        if (post.link != null) {
            content.setContentUrl(Uri.parse(post.link));
        }
        if (post.imageURL != null) {
            content.setImageUrl(Uri.parse(post.imageURL));
        }
        dialog.show(content.build());
    }

    @Override
    public void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback) {
        // Only logs a warning; the callback is never called.
        MCSLog.w("MCSFacebook.postOnUserWall does nothing!");
    }

    @Override
    public void joinGroup(String groupId, MCSOperationCallback callback) {
        MCSLog.w("MCSFacebook.joinGroup does nothing!");
    }

    @Override
    public void leaveGroup(String groupId, MCSOperationCallback callback) {
        MCSLog.w("MCSFacebook.leaveGroup does nothing!");
    }

    @Override
    public void isGroupMember(String groupId, MCSGroupMemberCallback callback) {
        MCSLog.w("MCSFacebook.isGroupMember does nothing!");
    }

    @Override
    public void sendInvite(MCSInvite invite, InviteCallback callback) {
        MCSLog.w("MCSFacebook.sendInvite does nothing!");
    }

    /** Opens the game request dialog; on success the invite holds the ids of the users it went to. */
    @Override
    public void sendGameRequest(final MCSInvite invite, final InviteCallback callback) {
        // Built on the current activity; its result reaches the registered callback through
        // mCallbackManager.
        GameRequestDialog dialog = new GameRequestDialog(MCSLifecycle.currentActivity());
        dialog.registerCallback(mCallbackManager, new FacebookCallback<GameRequestDialog.Result>() {
            @Override
            public void onSuccess(GameRequestDialog.Result result) {
                // The recipients are stored in the invite before the callback sees it.
                invite.setInvitedUserIds(result.getRequestRecipients());
                callback.onSuccess(MCSFacebook.this, invite);
            }

            @Override
            public void onCancel() {
                callback.onError(MCSFacebook.this, new MCSUserCancelException());
            }

            @Override
            public void onError(FacebookException error) {
                callback.onError(MCSFacebook.this, new MCSocialException(error));
            }
        });
        dialog.show(new GameRequestContent.Builder().setMessage(invite.message).setData(invite.data).build());
    }

    @Override
    public void sendGift(MCSGift gift, GiftCallback callback) {
        // Only logs a warning; the callback is never called.
        MCSLog.w("MCSFacebook.sendGift does nothing!");
    }

    @Override
    public void checkGifts(GiftCheckCallback callback) {
        MCSLog.w("MCSFacebook.checkGift does nothing!");
    }

    private static Bundle userFields() {
        // A new Bundle on each call lets getUsers add ids without touching the other requests.
        Bundle parameters = new Bundle();
        parameters.putString("fields", USER_FIELDS);
        return parameters;
    }

    private static MCSocialException graphException(FacebookRequestError error) {
        // Carries the Graph error code and message into the exception.
        return new MCSocialException(error.getErrorCode(), error.getErrorMessage());
    }

    private static MCSUser userFromJson(JSONObject json) {
        MCSFacebookUser user = new MCSFacebookUser();
        user.setId(json.optString("id"));
        // optString turns missing fields into empty strings; the first and last arguments are
        // always empty.
        user.setName("", json.optString("name"), json.optString("first_name"), json.optString("last_name"), "");
        return user;
    }

    /**
     * A Facebook user, whose picture the Graph API serves at any size.
     */
    private static class MCSFacebookUser extends MCSUser {

        MCSFacebookUser() {
            // Uses social id 1, the same value socialId() returns.
            super(1);
        }

        @Override
        public String getAvatarUrl(int width, int height) {
            // A width of 100 and height of 50 are appended to the user's picture path as
            // width=100&height=50.
            return "https://graph.facebook.com/" + userId() + "/picture?width=" + width + "&height=" + height;
        }
    }
}
