package com.my.mcsocial;

import com.google.android.gms.games.Player;

/**
 * A Google Play Games player.
 */
public class MCSGoogleGamesUser extends MCSUser {

    private String mImageUrl;

    private MCSGoogleGamesUser() {
        // socialId() is 7 for every Google Games user.
        super(7);
    }

    static MCSGoogleGamesUser fromPlayer(Player player) {
        MCSGoogleGamesUser user = new MCSGoogleGamesUser();
        user.setId(player.getPlayerId());
        // Only the full name is set. The nick and the other names are empty strings, so
        // displayName() gives the display name when it is non-empty, and "" otherwise.
        user.setName("", player.getDisplayName(), "", "", "");
        user.mImageUrl = player.getHiResImageUrl();
        return user;
    }

    /** The player's high resolution image whatever the size asked; null when the player has none. */
    @Override
    public String getAvatarUrl(int width, int height) {
        return mImageUrl;
    }
}
