// Stand-in for Google Play Games' Players API (Play services are not served here). The device's
// account plays as one local player, made up once per process; it is the only player known.
package com.google.android.gms.games;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public final class Players {
    private static final Player sLocalPlayer = new Player(
            "g" + String.format("%020d", new SecureRandom().nextLong() & Long.MAX_VALUE), "Player", null);

    /** The signed-in player, null when the client is not connected. */
    public Player getCurrentPlayer(GoogleApiClient client) {
        return client.isConnected() ? sLocalPlayer : null;
    }

    public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
        final List<Player> players = new ArrayList<Player>();
        if (sLocalPlayer.getPlayerId().equals(playerId)) {
            players.add(sLocalPlayer);
        }
        final Status status = new Status(client.isConnected() ? 0 : ConnectionResult.SIGN_IN_REQUIRED);
        return new PendingResult<LoadPlayersResult>(new LoadPlayersResult() {
            @Override
            public PlayerBuffer getPlayers() {
                return status.isSuccess() ? new PlayerBuffer(players) : null;
            }

            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public interface LoadPlayersResult extends Result {
        PlayerBuffer getPlayers();
    }
}
