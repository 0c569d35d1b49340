// Stand-in for Google Play Games' PlayerBuffer (Play services are not served here): the players
// a request loaded.
package com.google.android.gms.games;

import java.util.ArrayList;
import java.util.List;

public final class PlayerBuffer {
    private List<Player> mPlayers;

    PlayerBuffer(List<Player> players) {
        mPlayers = new ArrayList<Player>(players);
    }

    public int getCount() {
        return mPlayers.size();
    }

    public Player get(int position) {
        return mPlayers.get(position);
    }

    public void close() {
        mPlayers = new ArrayList<Player>();
    }
}
