// Stand-in for Google Play Games' Stats API (Play services are not served here): the player's
// stats load while the client is connected.
package com.google.android.gms.games.stats;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class Stats {
    /**
     * No PlayerStats here, unlike Play Games; forceReload is ignored.
     */
    public PendingResult<LoadPlayerStatsResult> loadPlayerStats(GoogleApiClient client, boolean forceReload) {
        final Status status = new Status(client.isConnected() ? 0 : ConnectionResult.SIGN_IN_REQUIRED);
        return new PendingResult<LoadPlayerStatsResult>(new LoadPlayerStatsResult() {
            @Override
            public Status getStatus() {
                return status;
            }
        });
    }

    public interface LoadPlayerStatsResult extends Result {
    }
}
