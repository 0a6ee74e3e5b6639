// Stand-in for the YouTube Android Player API's YouTubeBaseActivity: the Activity that hosts
// YouTubePlayerViews. It ties their players to its life: they pause when it stops and are
// released when it is destroyed. No host player exists here (see YouTubePlayerView).
package com.google.android.youtube.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class YouTubeBaseActivity extends Activity {

    private final List<YouTubePlayerView> playerViews = new ArrayList<>();

    void addPlayerView(YouTubePlayerView view) {
        if (!playerViews.contains(view)) {
            playerViews.add(view);
        }
    }

    @Override
    protected void onStop() {
        for (YouTubePlayerView view : playerViews) {
            view.pausePlayer();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        for (YouTubePlayerView view : playerViews) {
            view.releasePlayer();
        }
        playerViews.clear();
        super.onDestroy();
    }
}
