/*
 * Shows one page's YouTube video with its name and HTML text. onCreate reads the PageModel from
 * the intent, fills the two texts and starts the YouTubePlayerView with the API key. The player
 * reports back to this class: on success it loads the video ID taken from the page URL unless the
 * player was restored; on failure it shows a toast.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * Plays the YouTube video of a page (extra FormatsViewPage.PAGER_MODEL) with its name and text
 * below. Sets Cache.ViewType to 3 so the player notification reopens this page.
 */
public class View_Youtube extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener {

    PageModel pageModel;
    YouTubePlayerView youTubePlayerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.video_view_youtube);
        // The player service's notification builder has no branch for 3, so a notification built
        // while this value holds has no tap action.
        Cache.ViewType = 3;
        // The extra must be present, since pageModel is dereferenced on the following lines.
        pageModel = (PageModel) getIntent().getSerializableExtra(FormatsViewPage.PAGER_MODEL);
        TextView txtName = (TextView) findViewById(R.id.txtNameVideoPage);
        TextView txtHtml = (TextView) findViewById(R.id.txtHtmlVideoPage);
        txtName.setText(pageModel.getPageName());
        // With null or empty HTML, the text view keeps its layout content.
        if (!TextUtils.isEmpty(pageModel.getHTML())) {
            txtHtml.setText(Html.fromHtml(pageModel.getHTML()));
        }
        youTubePlayerView = (YouTubePlayerView) findViewById(R.id.youtubePlayerView);
        // Initialization is asynchronous; the result comes back through this class's listener
        // methods.
        youTubePlayerView.initialize(Config.DEVELOPER_KEY_YOUTUBE, this);
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
        // A restored player keeps playing where it was.
        if (!wasRestored) {
            player.loadVideo(Utilities.getVideoId(pageModel.getVideoUrl()));
        }
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
        // Reuses the app's generic prepare-error message.
        Toast.makeText(this, R.string.error_prepare_listener, Toast.LENGTH_LONG).show();
    }
}
