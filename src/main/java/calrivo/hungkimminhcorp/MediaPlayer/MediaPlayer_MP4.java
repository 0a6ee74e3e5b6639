package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.MediaController;
import android.widget.Toast;
import android.widget.VideoView;

import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;

/**
 * Plays the MP4 of a page (extra FormatsViewPage.PAGER_MODEL) in a VideoView with playback
 * controls. Sets Cache.ViewType to 4 so the player notification reopens this page, and keeps the
 * playing media in pref MEDIA_URL_YOUTUBE (the page list leaves the service running for it).
 */
public class MediaPlayer_MP4 extends AppCompatActivity {

    PageModel pageModel;
    VideoView videoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_media_player_mp4);
        Cache.ViewType = 4;
        pageModel = (PageModel) getIntent().getSerializableExtra(FormatsViewPage.PAGER_MODEL);
        SharedPreferences sp = getSharedPreferences("MyFileRef", Activity.MODE_PRIVATE);
        sp.edit().putString(Cache.MEDIA_URL_YOUTUBE, pageModel.getMediaUrl()).apply();

        videoView = (VideoView) findViewById(R.id.videoViewMp4);
        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Handled here so VideoView shows no dialog of its own.
                Toast.makeText(MediaPlayer_MP4.this, R.string.error_prepare_listener, Toast.LENGTH_LONG).show();
                return true;
            }
        });
        videoView.setVideoURI(Uri.parse(pageModel.getMediaUrl()));
    }
}
