// Stand-in for Google Play Games' Player (Play services are not served here): a player's id,
// name and picture.
package com.google.android.gms.games;

public final class Player {
    private final String mPlayerId;
    private final String mDisplayName;
    private final String mHiResImageUrl;

    Player(String playerId, String displayName, String hiResImageUrl) {
        mPlayerId = playerId;
        mDisplayName = displayName;
        mHiResImageUrl = hiResImageUrl;
    }

    public String getPlayerId() {
        return mPlayerId;
    }

    public String getDisplayName() {
        return mDisplayName;
    }

    public String getHiResImageUrl() {
        return mHiResImageUrl;
    }
}
