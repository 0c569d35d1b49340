/*
 * Gives the game the current player's Google Play Games achievements: listing them, changing their
 * progress and opening the achievements screen. Every public method wraps its work in a
 * GoogleUIOperation added to the shared queue. execute gets a GoogleApiClient, while onError and
 * onConnectionFailed pass failures to the caller's callback. The three progress methods share
 * update, which differs only in the Games call it makes. Both this class and the leaderboards
 * class turn a failed Status into an exception with statusException.
 */
package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.achievement.AchievementBuffer;
import com.google.android.gms.games.achievement.Achievements;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play Games achievements of the current player. Each call is an operation on the Google
 * queue; results and errors come on the main thread.
 */
public class MCSGoogleGamesAchievements {

    /**
     * Request code for the achievements screen; its result comes back through
     * MCSLifecycle.onActivityResult under this value, which differs from the leaderboard (12357)
     * and service problem (12355) codes.
     */
    private static final int SHOW_ACHIEVEMENTS_REQUEST = 12356;

    /**
     * Queue given by the creating code; every operation of this class goes through it.
     */
    private final MCSGoogleQueue mQueue;

    MCSGoogleGamesAchievements(MCSGoogleQueue queue) {
        mQueue = queue;
    }

    /**
     * Loads all achievements of the game with the player's progress.
     *
     * @param forceReload true to load from the server instead of the cache
     */
    public void getList(final boolean forceReload, final AchievementListCallback callback) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                // With forceReload false Play Games may answer from its cache; the callback runs
                // once the load finishes.
                Games.Achievements.load(client, forceReload).setResultCallback(new ResultCallback<Achievements.LoadAchievementsResult>() {
                    @Override
                    public void onResult(Achievements.LoadAchievementsResult result) {
                        // The buffer is read and released before the status is checked, so it is
                        // released on failure as well.
                        AchievementBuffer buffer = result.getAchievements();
                        List<MCSAchievement> list = new ArrayList<MCSAchievement>();
                        for (int i = 0; i < buffer.getCount(); i++) {
                            // Each entry becomes an MCSAchievement before release is called below.
                            list.add(new MCSAchievement(buffer.get(i)));
                        }
                        buffer.release();

                        // Only a successful status hands the list over; on failure the caller gets
                        // just the error and the built list is dropped.
                        if (result.getStatus().isSuccess()) {
                            callback.onSuccess(list);
                        } else {
                            callback.onError(statusException(result.getStatus()));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(ex);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                // The failure is wrapped as MCSGoogleConnectionException, the type
                // MCSGooglePlus.tryResolveServiceProblem takes to let the user fix Google Play
                // services.
                callback.onError(new MCSGoogleConnectionException(result));
            }
        });
    }

    /** Adds steps to an incremental achievement; it unlocks when they reach its total. */
    public void increment(final String achievementId, final int steps, final AchievementCallback callback) {
        // The Update only picks the Games call; queueing, result handling and error reporting all
        // come from update.
        update(achievementId, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                // Returns the pending result that update attaches its result callback to.
                return Games.Achievements.incrementImmediate(client, achievementId, steps);
            }
        });
    }

    /** Sets the steps of an incremental achievement; steps fewer than those done change nothing. */
    public void setSteps(final String achievementId, final int steps, final AchievementCallback callback) {
        update(achievementId, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                return Games.Achievements.setStepsImmediate(client, achievementId, steps);
            }
        });
    }

    public void unlock(final String achievementId, final AchievementCallback callback) {
        update(achievementId, callback, new Update() {
            @Override
            public PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client) {
                return Games.Achievements.unlockImmediate(client, achievementId);
            }
        });
    }

    /** Starts the Play Games achievements screen over the current activity. */
    public void showAll(final ShowAchievementsCallback callback) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                // The screen is started over whatever activity is current when the operation runs;
                // the callback has no success method, so closing the screen is not reported.
                MCSLifecycle.currentActivity().startActivityForResult(Games.Achievements.getAchievementsIntent(client), SHOW_ACHIEVEMENTS_REQUEST);
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(ex);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                callback.onError(new MCSGoogleConnectionException(result));
            }
        });
    }

    /**
     * Runs one progress change through the queue; achievementId is handed back on every path,
     * success or error, so one callback can serve several achievements.
     */
    private void update(final String achievementId, final AchievementCallback callback, final Update update) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                update.run(client).setResultCallback(new ResultCallback<Achievements.UpdateAchievementResult>() {
                    @Override
                    public void onResult(Achievements.UpdateAchievementResult result) {
                        // A failed status becomes an MCSocialException through statusException,
                        // carrying the Status code.
                        if (result.getStatus().isSuccess()) {
                            callback.onSuccess(achievementId);
                        } else {
                            callback.onError(achievementId, statusException(result.getStatus()));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(achievementId, ex);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                callback.onError(achievementId, new MCSGoogleConnectionException(result));
            }
        });
    }

    /**
     * Keeps the Status code as the exception code and appends the Status text to the message;
     * package-visible so the leaderboards class reuses it.
     */
    static MCSocialException statusException(Status status) {
        return new MCSocialException(status.getStatusCode(), "Google Play Games request failed: " + status);
    }

    /**
     * Lets increment, setSteps and unlock share update by supplying only the call that returns the
     * pending result.
     */
    private interface Update {
        PendingResult<Achievements.UpdateAchievementResult> run(GoogleApiClient client);
    }

    public interface AchievementListCallback {
        void onSuccess(List<MCSAchievement> achievements);

        void onError(MCSocialException ex);
    }

    public interface AchievementCallback {
        void onSuccess(String achievementId);

        void onError(String achievementId, MCSocialException ex);
    }

    public interface ShowAchievementsCallback {
        void onError(MCSocialException ex);
    }
}
