/*
 * Builds the two pages of the audio-book pager and starts the selected page as soon as the adapter
 * is constructed. The constructor picks the page at Cache.PosClickListPageAudioBook. playPage
 * records its title and hides the audio toolbar for video pages. For an audio page it starts
 * Media_Player_Service_HubApp, unless the URL equals the one already saved under Cache.MEDIA_URL.
 * Position 0 renders that page as a YouTube player, a VideoView or a plain image, and position 1
 * lists every page under the book description. The players are kept in fields so the activity's
 * pause, resume and finish calls can reach them.
 */
package calrivo.hungkimminhcorp.Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

/**
 * Pager of Audio_Book with two pages: the page playing (Cache.PosClickListPageAudioBook) and the
 * page list. Building it plays that page: audio through the service, YouTube and MP4 pages in
 * their own player, with the audio controls hidden.
 */
public class ViewPagerAdapter_AudioBook extends PagerAdapter {
    Context context;
    ArrayList<PageModel> arrPage;
    String description;
    /**
     * Set only once the YouTube player finishes initializing. It is null before that, after
     * release, and for pages that are not YouTube.
     */
    YouTubePlayer youTubePlayer;
    /**
     * Created for MP4 pages only; it is null otherwise and after release.
     */
    VideoView videoView;
    PageModel page;
    SharedPreferences sp;
    /**
     * Set by releasePlayers and never reset, so a YouTube player that finishes initializing
     * afterwards is ignored for the rest of this adapter's life.
     */
    boolean isDestroy = false;

    public ViewPagerAdapter_AudioBook(Context context, ArrayList<PageModel> arrPage, String description) {
        this.context = context;
        this.arrPage = arrPage != null ? arrPage : new ArrayList<PageModel>();
        this.description = description;
        // This is the same preference file the player screens use, so the MEDIA_URL saved here is
        // the one they compare against.
        sp = context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // An index past the end of the list leaves page null. getCount then returns 0, so the
        // pager stays empty and nothing plays.
        if (Cache.PosClickListPageAudioBook < this.arrPage.size()) {
            page = this.arrPage.get(Cache.PosClickListPageAudioBook);
            playPage();
        }
    }

    private boolean isMediaType(String type) {
        // Reads page, so it needs page set. Both callers run only after the constructor found one,
        // since getCount is 0 otherwise.
        return !TextUtils.isEmpty(page.getMediaType()) && page.getMediaType().equals(type);
    }

    /**
     * Video pages keep their URL in MEDIA_URL too, so Audio_Book.onResume resumes them instead of
     * rebuilding. An audio page already loaded (reopened with isMain) is not restarted.
     */
    private void playPage() {
        Cache.titlePageAudioBook = page.getPageName();
        boolean isVideo = isMediaType(PageModel.MEDIA_TYPE_YOUTUBE) || isMediaType(PageModel.MEDIA_TYPE_MP4);
        // Video pages take their URL from getVideoUrl and audio pages from getAudioUrl. Any other
        // media type is treated as audio.
        String url = isVideo ? page.getVideoUrl() : page.getAudioUrl();
        if (isVideo) {
            // Done before the duplicate check below, so a video page that is reopened still hides
            // the audio controls.
            sendAction(Audio_Book.ACTION_HIDE_TOOLBAR_AUDIO);
        }
        // Example: reopening the audio page that is already loaded finds its URL in MEDIA_URL and
        // returns, leaving the service's playback untouched. An empty URL saves nothing.
        if (TextUtils.isEmpty(url) || url.equals(sp.getString(Cache.MEDIA_URL, ""))) {
            return;
        }
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(Cache.MEDIA_URL, url);
        editor.apply();
        // Video pages save their URL but play in the player built by instantiateItem, not in the
        // service.
        if (!isVideo) {
            Intent intentService = new Intent(context, Media_Player_Service_HubApp.class);
            intentService.putExtra("MEDIA_URL", url);
            context.startService(intentService);
        }
    }

    /**
     * The broadcast carries only the action, so any receiver registered for that action picks it
     * up.
     */
    private void sendAction(String action) {
        Intent intent = new Intent();
        intent.setAction(action);
        context.sendBroadcast(intent);
    }

    /** The YouTube player of the current page, or null when none is shown. */
    public YouTubePlayer getYoutube() {
        return youTubePlayer;
    }

    /** Called from the activity's onPause; isFinish is true when the activity is closing. */
    public void getOnPause(Activity activity, boolean isFinish) {
        // When the activity is finishing, both players are released for good. A plain pause keeps
        // them, so getOnResumes can restart playback.
        if (isFinish) {
            releasePlayers();
        } else {
            if (youTubePlayer != null) {
                youTubePlayer.pause();
            }
            if (videoView != null) {
                videoView.pause();
            }
        }
    }

    /** Called from the activity's onResume. */
    public void getOnResumes(Activity activity) {
        // After release both fields are null, so a resume after finishing does nothing.
        if (youTubePlayer != null) {
            youTubePlayer.play();
        }
        if (videoView != null) {
            videoView.start();
        }
    }

    /** A released player throws on any call, so its reference is dropped. */
    private void releasePlayers() {
        isDestroy = true;
        if (youTubePlayer != null) {
            youTubePlayer.release();
            youTubePlayer = null;
        }
        if (videoView != null) {
            videoView.stopPlayback();
            videoView = null;
        }
    }

    @Override
    public int getCount() {
        // There are two pages only once a page was chosen; the list page is never shown on its
        // own.
        return page == null ? 0 : 2;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        // Position 0 is the page being played.
        if (position == 0) {
            view = LayoutInflater.from(context).inflate(R.layout.audio_page_current, container, false);
            ((TextView) view.findViewById(R.id.txtNamePageAudio)).setText(page.getPageName());
            ImageView imgPage = (ImageView) view.findViewById(R.id.imgPageAudio);
            FrameLayout frameVideo = (FrameLayout) view.findViewById(R.id.frameVideoAudio);
            if (isMediaType(PageModel.MEDIA_TYPE_YOUTUBE)) {
                imgPage.setVisibility(View.GONE);
                frameVideo.setVisibility(View.VISIBLE);
                YouTubePlayerView playerView = new YouTubePlayerView(context);
                frameVideo.addView(playerView);
                // Initialization is asynchronous; youTubePlayer is set only in the callback below.
                playerView.initialize(Config.DEVELOPER_KEY_YOUTUBE, new YouTubePlayer.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
                        // The page was destroyed, or the activity finished, before the player came
                        // up, so the player is neither kept nor loaded.
                        if (isDestroy) {
                            return;
                        }
                        youTubePlayer = player;
                        // Utilities.getVideoId turns the stored URL into the id that loadVideo
                        // expects.
                        player.loadVideo(Utilities.getVideoId(page.getVideoUrl()));
                    }

                    @Override
                    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult result) {
                    }
                });
            } else if (isMediaType(PageModel.MEDIA_TYPE_MP4)) {
                imgPage.setVisibility(View.GONE);
                frameVideo.setVisibility(View.VISIBLE);
                videoView = new VideoView(context);
                frameVideo.addView(videoView);
                MediaController mediaController = new MediaController(context);
                mediaController.setAnchorView(videoView);
                videoView.setMediaController(mediaController);
                videoView.setVideoPath(page.getVideoUrl());
                // The end of the video plays the next page, as the end of an audio page does.
                videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        sendAction(Audio_Book.ACTION_COMPLETE_AUDIO);
                    }
                });
                // Calling start before the video is prepared is allowed; VideoView begins playback
                // once the source is ready.
                videoView.start();
            } else {
                // Pages of any other media type show only the full-size image. RESULT caches the
                // transformed image on disk rather than the source.
                Glide.with(context).load(page.getPageFullSizeUrl())
                        .diskCacheStrategy(DiskCacheStrategy.RESULT).into(imgPage);
            }
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.audio_page_list, container, false);
            ((TextView) view.findViewById(R.id.txtDescriptionAudio)).setText(description);
            RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerPageAudio);
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
            // The list adapter gets the same list, so its positions line up with
            // Cache.PosClickListPageAudioBook.
            recyclerView.setAdapter(new ListPageAudioBookAdapter(context, arrPage));
            recyclerView.scrollToPosition(Cache.PosClickListPageAudioBook);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Destroying position 0 releases its players for good, because isDestroy stays true.
        if (position == 0) {
            releasePlayers();
        }
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
