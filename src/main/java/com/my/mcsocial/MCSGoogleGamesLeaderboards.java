/*
 * Opens Play Games leaderboard screens and submits scores for the current player. Each method
 * queues a GoogleUIOperation on the shared queue; execute makes the Games call with the client,
 * and the error hooks report through the caller's callback together with the leaderboard id. A
 * failed score submission reuses the achievements class's statusException, so both classes report
 * Google errors the same way.
 */
package com.my.mcsocial;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;

/**
 * Google Play Games leaderboards. Each call is an operation on the Google queue; results and
 * errors come on the main thread.
 */
public class MCSGoogleGamesLeaderboards {

    /**
     * Request code for leaderboard screens, distinct from the achievements (12356) and service
     * problem (12355) codes so activity result listeners can tell them apart.
     */
    private static final int SHOW_LEADERBOARD_REQUEST = 12357;

    private final MCSGoogleQueue mQueue;

    MCSGoogleGamesLeaderboards(MCSGoogleQueue queue) {
        mQueue = queue;
    }

    /** Starts the Play Games screen of all leaderboards over the current activity. */
    public void showAll(ShowLeaderboardCallback callback) {
        // Null makes show pick the all-leaderboards intent; errors then reach the callback with a
        // null id.
        show(null, callback);
    }

    /** Starts the Play Games screen of one leaderboard (all of them when leaderboardId is null). */
    public void show(final String leaderboardId, final ShowLeaderboardCallback callback) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                // Either intent is started over the activity current when the operation runs; only
                // errors are reported, not the screen closing.
                MCSLifecycle.currentActivity().startActivityForResult(leaderboardId == null
                        ? Games.Leaderboards.getAllLeaderboardsIntent(client)
                        : Games.Leaderboards.getLeaderboardIntent(client, leaderboardId), SHOW_LEADERBOARD_REQUEST);
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(leaderboardId, ex);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                callback.onError(leaderboardId, new MCSGoogleConnectionException(result));
            }
        });
    }

    public void submitScore(final String leaderboardId, final long score, final SubmitScoreCallback callback) {
        mQueue.add(new MCSGoogleQueue.GoogleUIOperation() {
            @Override
            public void execute(GoogleApiClient client) {
                // The id and score are captured as finals so the success callback echoes the exact
                // values submitted.
                Games.Leaderboards.submitScoreImmediate(client, leaderboardId, score).setResultCallback(new ResultCallback<Leaderboards.SubmitScoreResult>() {
                    @Override
                    public void onResult(Leaderboards.SubmitScoreResult result) {
                        if (result.getStatus().isSuccess()) {
                            callback.onSuccess(leaderboardId, score);
                        } else {
                            // Example: a rejected submission to "board" reaches onError("board",
                            // ex) with ex.getCode() set to the Status code.
                            callback.onError(leaderboardId, MCSGoogleGamesAchievements.statusException(result.getStatus()));
                        }
                    }
                });
            }

            @Override
            public void onError(MCSocialException ex) {
                callback.onError(leaderboardId, ex);
            }

            @Override
            public void onConnectionFailed(ConnectionResult result) {
                callback.onError(leaderboardId, new MCSGoogleConnectionException(result));
            }
        });
    }

    public interface ShowLeaderboardCallback {
        void onError(String leaderboardId, MCSocialException ex);
    }

    public interface SubmitScoreCallback {
        void onSuccess(String leaderboardId, long score);

        void onError(String leaderboardId, MCSocialException ex);
    }
}
