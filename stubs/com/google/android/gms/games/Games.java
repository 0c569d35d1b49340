// Stand-in for Google Play Games' Games entry point (Play services are not served here): the
// Games API and its parts, and signing out.
package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.achievement.Achievements;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.android.gms.games.stats.Stats;

public final class Games {
    /**
     * Play Games' API takes GamesOptions; this stub's takes none.
     */
    public static final Api<Void> API = new Api<Void>("Games.API");
    public static final Scope SCOPE_GAMES = new Scope("https://www.googleapis.com/auth/games");

    public static final Players Players = new Players();
    public static final Stats Stats = new Stats();
    public static final Achievements Achievements = new Achievements();
    public static final Leaderboards Leaderboards = new Leaderboards();

    /** Signs the account out of the games; the client stays connected until disconnected. */
    public static PendingResult<Status> signOut(GoogleApiClient client) {
        if (!client.isConnected()) {
            return new PendingResult<Status>(new Status(ConnectionResult.SIGN_IN_REQUIRED));
        }
        client.signOut();
        return new PendingResult<Status>(new Status(0));
    }
}
