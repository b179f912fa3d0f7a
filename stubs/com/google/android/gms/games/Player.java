package com.google.android.gms.games;

import android.net.Uri;

/** Stand-in for Play Games' player: the local profile, without images. */
public class Player {
    private final String playerId;
    private final String displayName;

    public Player(String playerId, String displayName) {
        this.playerId = playerId;
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public String getPlayerId() { return playerId; }
    /**
     * Always no icon or hi-res image here, unlike the Play Games player.
     */
    public boolean hasIconImage() { return false; }
    public Uri getIconImageUri() { return null; }
    public boolean hasHiResImage() { return false; }
    public Uri getHiResImageUri() { return null; }
}
