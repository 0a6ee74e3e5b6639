// Stand-in for the YouTube Android Player API's YouTubeInitializationResult: why a player could
// not be initialized. Here only a missing developer key makes initialization fail.
package com.google.android.youtube.player;

public enum YouTubeInitializationResult {
    SUCCESS,
    DEVELOPER_KEY_INVALID;

    /** No failure here can be mended by the user (nothing to install or update). */
    public boolean isUserRecoverableError() {
        return false;
    }
}
