/*
 * Defines the operations every social integration offers and holds the library's global
 * application context. init must run first: it keeps the context and registers the Google Games
 * and MailRuOauth SDK readers before MCSConfig reads the settings. Each abstract operation reports
 * its result through one of the callback interfaces declared here.
 */
package com.my.mcsocial;

import android.content.Context;

import java.util.List;

/**
 * Base class of the socials. init(Context) must be called once before any social is used: it keeps
 * the application context and reads the settings file shipped with the app.
 */
public abstract class MCSocial {

    /**
     * Set only by init; MCSocialTracker compares it with its own context to decide whether to
     * rebuild.
     */
    private static Context mAppContext;

    /**
     * Keeps the application context and hands the GoogleGames and MailRuOauth elements of the
     * settings file to their readers.
     */
    public static void init(Context context) {
        // The application context is kept instead of the one passed in, so an activity handed to
        // init is not held here.
        mAppContext = context.getApplicationContext();
        MCSConfig.registerSDK(new MCSGoogleGames.ExternalSDK());
        // Both readers are registered before read below, since read is where their settings
        // elements are handed out.
        MCSConfig.registerSDK(new MCSMailRuOauth.ExternalSDK());
        MCSConfig.read(mAppContext);
    }

    /** Returns the context given to init, or null before init. */
    public static Context getAppContext() {
        return mAppContext;
    }

    public abstract MCSAuthInfo getAuthInfo();

    /**
     * The number MCSocialTracker records as "socialId" for logins and user info.
     */
    public abstract int socialId();

    public abstract void login(LoginCallback callback);

    public abstract void logout();

    public abstract boolean isLoggedIn();

    public abstract void getCurrentUser(UserCallback callback);

    public abstract void getFriendsIds(UserIdsCallback callback);

    public abstract void getUser(String id, UserCallback callback);

    public abstract void getUsers(List<String> ids, UserListCallback callback);

    public abstract void postOnWall(MCSPost post, PostOnWallCallback callback);

    public abstract void postOnWallDialog(MCSPost post, PostOnWallCallback callback);

    public abstract void postOnUserWall(MCSPost post, String userId, PostOnWallCallback callback);

    public abstract void joinGroup(String groupId, MCSOperationCallback callback);

    public abstract void leaveGroup(String groupId, MCSOperationCallback callback);

    public abstract void isGroupMember(String groupId, MCSGroupMemberCallback callback);

    public abstract void sendInvite(MCSInvite invite, InviteCallback callback);

    public abstract void sendGameRequest(MCSInvite invite, InviteCallback callback);

    public abstract void sendGift(MCSGift gift, GiftCallback callback);

    public abstract void checkGifts(GiftCheckCallback callback);

    /**
     * Every callback receives the social that produced it, so one listener can serve several
     * socials.
     */
    public interface LoginCallback {
        void onSuccess(MCSocial social);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface UserCallback {
        void onSuccess(MCSocial social, MCSUser user);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface UserIdsCallback {
        void onSuccess(MCSocial social, List<String> userIds);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface UserListCallback {
        void onSuccess(MCSocial social, List<MCSUser> users);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface InviteCallback {
        void onSuccess(MCSocial social, MCSInvite invite);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface PostOnWallCallback {
        void onSuccess(MCSocial social, MCSPost post);

        void onError(MCSocial social, MCSocialException ex);
    }

    public interface MCSOperationCallback {
    }

    public interface MCSGroupMemberCallback {
    }

    public interface GiftCallback {
    }

    public interface GiftCheckCallback {
    }
}
