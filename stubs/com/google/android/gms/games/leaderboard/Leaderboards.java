// Stand-in for Google Play Games' Leaderboards API (Play services are not served here): the local
// player's best score on each leaderboard is kept in memory; the UI intents stand for Play Games'
// leaderboard screens.
package com.google.android.gms.games.leaderboard;

import android.content.Intent;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.util.HashMap;
import java.util.Map;

/**
 * Unlike Play Games, which can rank smaller scores first and keeps daily and weekly spans, a
 * larger score always replaces the best here, with one all-time best per id.
 */
public final class Leaderboards {
    public static final String ACTION_SHOW_LEADERBOARDS = "com.google.android.gms.games.VIEW_LEADERBOARDS";
    public static final String ACTION_SHOW_LEADERBOARD = "com.google.android.gms.games.VIEW_LEADERBOARD_SCORES";
    public static final String EXTRA_LEADERBOARD_ID = "com.google.android.gms.games.LEADERBOARD_ID";

    private static final Map<String, Long> sBestScores = new HashMap<String, Long>();

    /** Stand-in only: the local player's best score on the leaderboard, null when none. */
    public static synchronized Long bestScore(String leaderboardId) {
        return sBestScores.get(leaderboardId);
    }

    public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
        checkConnected(client);
        return new Intent(ACTION_SHOW_LEADERBOARDS);
    }

    public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
        checkConnected(client);
        return new Intent(ACTION_SHOW_LEADERBOARD).putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
    }

    public PendingResult<SubmitScoreResult> submitScoreImmediate(GoogleApiClient client, String leaderboardId, long score) {
        final Status status = new Status(client.isConnected() ? 0 : ConnectionResult.SIGN_IN_REQUIRED);
        if (status.isSuccess()) {
            synchronized (Leaderboards.class) {
                Long best = sBestScores.get(leaderboardId);
                if (best == null || score > best) {
                    sBestScores.put(leaderboardId, score);
                }
            }
        }
        return new PendingResult<SubmitScoreResult>(new SubmitScoreResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    private static void checkConnected(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
    }

    /**
     * Play Games' result also carries score submission data; this one has only the status.
     */
    public interface SubmitScoreResult extends Result {
    }
}
