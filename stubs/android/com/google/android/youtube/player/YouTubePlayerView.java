// Stand-in for the YouTube Android Player API's YouTubePlayerView: a view that gives a player to
// its OnInitializedListener on the main looper. The host player cannot be had, so the player keeps
// its state (video id, playing or not), plays nothing, and the view shows the video id as text.
package com.google.android.youtube.player;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class YouTubePlayerView extends FrameLayout implements YouTubePlayer.Provider {

    private static final String PLAYING = "playing ";
    private static final String PAUSED = "paused ";
    private static final String FULLSCREEN = " (fullscreen)";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final TextView videoLabel;
    private HostPlayer player;

    public YouTubePlayerView(Context context) {
        this(context, null);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YouTubePlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setBackgroundColor(Color.BLACK);
        videoLabel = new TextView(context);
        videoLabel.setTextColor(Color.WHITE);
        videoLabel.setGravity(Gravity.CENTER);
        addView(videoLabel, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // The real view throws IllegalStateException when its context is not a
        // YouTubeBaseActivity. This stub accepts any context and only skips registering, so that
        // view's player is never paused or released by an activity.
        YouTubeBaseActivity host = hostOf(context);
        if (host != null) {
            host.addPlayerView(this);
        }
    }

    private static YouTubeBaseActivity hostOf(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof YouTubeBaseActivity) {
                return (YouTubeBaseActivity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * The answer comes later, on the main looper, as from a player service. An empty developer key
     * fails with DEVELOPER_KEY_INVALID; otherwise the listener gets this view's player (the same
     * one on every call, until it is released).
     */
    @Override
    public void initialize(final String developerKey, final YouTubePlayer.OnInitializedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(developerKey)) {
                    listener.onInitializationFailure(YouTubePlayerView.this,
                            YouTubeInitializationResult.DEVELOPER_KEY_INVALID);
                    return;
                }
                if (player == null) {
                    player = new HostPlayer();
                }
                listener.onInitializationSuccess(YouTubePlayerView.this, player, false);
            }
        });
    }

    void pausePlayer() {
        if (player != null) {
            player.pause();
        }
    }

    void releasePlayer() {
        if (player != null) {
            player.release();
        }
    }

    /**
     * The real view plays the video through the YouTube app's player service. This stub player
     * plays nothing and only keeps its state, which it shows as text in videoLabel.
     */
    private class HostPlayer implements YouTubePlayer {

        private String videoId;
        private boolean playing;
        private boolean fullscreen;
        private boolean released;

        @Override
        public void loadVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            playing = videoId != null;
            showState();
        }

        @Override
        public void cueVideo(String videoId) {
            checkNotReleased();
            this.videoId = videoId;
            playing = false;
            showState();
        }

        @Override
        public void play() {
            checkNotReleased();
            if (videoId != null) {
                playing = true;
                showState();
            }
        }

        @Override
        public void pause() {
            checkNotReleased();
            playing = false;
            showState();
        }

        @Override
        public boolean isPlaying() {
            checkNotReleased();
            return playing;
        }

        @Override
        public void setFullscreen(boolean fullscreen) {
            checkNotReleased();
            this.fullscreen = fullscreen;
            showState();
        }

        @Override
        public void release() {
            if (released) {
                return;
            }
            released = true;
            playing = false;
            videoId = null;
            showState();
            if (player == this) {
                player = null;
            }
        }

        /** Shows the state as text, e.g. "playing abc123"; nothing with no video. */
        private void showState() {
            videoLabel.setText(videoId == null ? ""
                    : (playing ? PLAYING : PAUSED) + videoId + (fullscreen ? FULLSCREEN : ""));
        }

        private void checkNotReleased() {
            if (released) {
                throw new IllegalStateException("This player has been released");
            }
        }
    }
}
