// Stand-in for the YouTube Android Player API's YouTubePlayer: the player a YouTubePlayerView
// hands to its OnInitializedListener. The host player cannot be had here, so the player that
// comes back keeps its state (video id, playing or not) and plays nothing.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    /** Loads the video and starts playing it. */
    void loadVideo(String videoId);

    /** Loads the video without playing it; play() starts it. */
    void cueVideo(String videoId);

    void play();

    void pause();

    boolean isPlaying();

    void setFullscreen(boolean fullscreen);

    /** Frees the player; any later call on it throws IllegalStateException. */
    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }
}
