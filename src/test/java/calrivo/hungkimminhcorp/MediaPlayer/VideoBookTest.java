/*
 * Robolectric tests for the video list of book 203 and the players its cards open. setUp resets
 * the statics in Cache and a width preference that outlive a test. open builds List_Youtube from a
 * BookModel extra, and card polls the RecyclerView until the holder at a position exists. clicked
 * taps a view on a card and returns the intent the application recorded. Most tests build the next
 * activity from that intent, one drives LayoutItemYoutubeAdapter without the screen, and the last
 * calls the notification receiver directly.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import calrivo.hungkimminhcorp.Adapter.LayoutItemYoutubeAdapter;
import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Video book 203 (two YouTube pages, an MP4 page, an audio page) from its page list onwards. */
@RunWith(RobolectricTestRunner.class)
public class VideoBookTest {

    /**
     * Robolectric's application, used for preferences, for building intents and for reading the
     * activities and services it was asked to start.
     */
    Application app;
    /**
     * Null at the start of every test, because JUnit makes a new instance per test, so the first
     * card call opens the screen and later calls reuse it.
     */
    RecyclerView list;

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        app = RuntimeEnvironment.getApplication();
        // Stored before any screen is built so code that reads Cache.WIDTH_HINH from "MyFileRef"
        // finds 600.
        app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).edit().putInt(Cache.WIDTH_HINH, 600).apply();
        // Cache.ViewType and the click counter are statics that keep their values between tests in
        // one JVM. Starting ViewType at 1 lets the player tests show that opening a player set it
        // to 3 or 4.
        Cache.ViewType = 1;
        Cache.mCountClickItem = 0;
    }

    /** The list of book 203 as the book grid opens it. */
    private ActivityController<List_Youtube> open() {
        // Book id 203 picks which pages the list loads, and the title given here is what
        // listShowsPagesWithButtonsByMediaType later finds on the screen.
        Intent intent = new Intent(app, List_Youtube.class)
                .putExtra("bookModel", new BookModel(203, "Video: Phóng sự Hạ Long", "", "", 3, 0.75, "3", ""));
        // setup() runs the activity through create, start and resume and makes it visible, so its
        // views exist when the test looks them up.
        return Robolectric.buildActivity(List_Youtube.class, intent).setup();
    }

    /** Opens the list; the cards come after the toolbar animation. */
    private View card(int position) throws Exception {
        // Only the first call per test opens the activity. Later calls search the same list, so
        // cards of one test belong to one screen.
        if (list == null) {
            list = (RecyclerView) open().get()
                    .findViewById(R.id.mRecyclerviewYoutube);
        }
        // A wall-clock limit of 15 s. Once it passes, the assertion below fails with a message
        // naming the page.
        long end = System.currentTimeMillis() + 15000;
        // Each round scrolls to the position, advances the main looper by 50 ms of simulated time
        // so posted layout and animation work runs, then sleeps 20 ms of real time so background
        // loads can finish. For position 3 this repeats until the fourth card is laid out.
        while (list.findViewHolderForAdapterPosition(position) == null) {
            assertTrue("page " + position + " shown", System.currentTimeMillis() < end);
            list.scrollToPosition(position);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Taps the view with this id on the card at this position. getNextStartedActivity then takes
     * an intent from Robolectric's queue of started activities, or null when the tap started none.
     */
    private Intent clicked(int position, int id) throws Exception {
        card(position).findViewById(id).performClick();
        return Shadows.shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void listShowsPagesWithButtonsByMediaType() throws Exception {
        // Card 0 is a YouTube page: only the YouTube button shows, and its text marker is visible
        // while card 1's is gone.
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.btnYoutube_player).getVisibility());
        assertEquals(View.GONE, card(0).findViewById(R.id.btnMediaPlayer).getVisibility());
        assertEquals(View.VISIBLE, card(0).findViewById(R.id.imgText).getVisibility());
        assertEquals(View.GONE, card(1).findViewById(R.id.imgText).getVisibility());
        // A YouTube page's title is YouTube's oEmbed answer, from the stand-in's data.
        AppRun.idleUntil("YouTube title", () -> AppRun.texts(card(0)).contains("Hạ Long: Bình minh trên vịnh (phóng sự)"));
        // Card 2 is the MP4 page, so its media-player button shows, and its title comes from the
        // page name.
        assertEquals(View.VISIBLE, card(2).findViewById(R.id.btnMediaPlayer).getVisibility());
        assertTrue(AppRun.texts(card(2)).contains("Tập 3: Hang động"));
        // Card 3 is the audio page: no YouTube button, the audio marker instead.
        assertEquals(View.GONE, card(3).findViewById(R.id.btnYoutube_player).getVisibility());
        assertEquals(View.VISIBLE, card(3).findViewById(R.id.imgAudio).getVisibility());
        assertTrue(AppRun.texts(card(3)).contains("Lời bình"));
        // The root view includes the toolbar, which must carry the book's title rather than the
        // app name.
        View screen = list.getRootView();
        assertTrue(AppRun.texts(screen).contains("Video: Phóng sự Hạ Long"));
        assertFalse(AppRun.texts(screen).contains(app.getString(R.string.app_name)));
        // No ad provider cached: the banner slot stays hidden.
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.relaAdmod).getVisibility());
    }

    @Test
    public void aRecycledCardShowsOnlyItsNewPage() throws Exception {
        // Gson fills PageModel from these JSON keys, so the keys must match the model's field
        // names. Page 0 is a YouTube video with a thumbnail URL, page 1 has no name and no media,
        // and page 2 is an MP4 page without a thumbnail.
        Gson gson = new Gson();
        LayoutItemYoutubeAdapter adapter = new LayoutItemYoutubeAdapter();
        adapter.addAll(new ArrayList<>(Arrays.asList(
                gson.fromJson("{PageName: 'Tập 1', PageType: 'VideoText', MediaType: 'Youtube', HTML: '',"
                        + " VideoUrl: 'https://www.youtube.com/watch?v=vnHaLong001', FullSize: {Width: 1280, Height: 720},"
                        + " PageThumbnailUrl: '" + AppRun.servers().url() + "/img/ha-long-1-nho.png'}", PageModel.class),
                gson.fromJson("{PageName: '', PageType: 'ImageTextAudio', AudioUrl: '', HTML: ''}", PageModel.class),
                gson.fromJson("{PageName: 'Tập 3', PageType: 'VideoText', MediaType: 'MP4', HTML: ''}", PageModel.class))));
        // Inflating a holder needs a Context with a theme, so an empty activity is built only to
        // supply the parent's context.
        FrameLayout parent = new FrameLayout(Robolectric.buildActivity(Activity.class).setup().get());
        // Two holders are used so one can be rebound while the other completes the slow load of
        // page 0 and shows when it has finished.
        LayoutItemYoutubeAdapter.DataObjectHolder card = adapter.createViewHolder(parent, 0);
        LayoutItemYoutubeAdapter.DataObjectHolder other = adapter.createViewHolder(parent, 0);
        TextView title = (TextView) card.itemView.findViewById(R.id.txtTitleYoutube);
        ImageView image = (ImageView) card.itemView.findViewById(R.id.imgVideoView);
        // A page without a name, then the video page: its title shows and its image opens nothing.
        adapter.bindViewHolder(card, 1);
        // Binding page 0 right after page 1 checks that the hidden title left by the nameless page
        // becomes visible again.
        adapter.bindViewHolder(card, 0);
        assertEquals(View.VISIBLE, title.getVisibility());
        // Tapping the image of a YouTube page must not start an activity, so the queue stays
        // empty.
        image.performClick();
        assertNull(Shadows.shadowOf(app).getNextStartedActivity());
        // At once the MP4 page: the video page's title and image, coming later, stay off it.
        adapter.bindViewHolder(card, 2);
        adapter.bindViewHolder(other, 0);
        View wheel = other.itemView.findViewById(R.id.progressBarItemYoutube);
        // The load counts as done when the other card's progress wheel is gone and its title holds
        // the text answered for that video.
        AppRun.idleUntil("video page loaded", () -> wheel.getVisibility() == View.GONE
                && AppRun.texts(other.itemView).contains("Hạ Long: Bình minh trên vịnh (phóng sự)"));
        // card still shows page 2's name and no image, so the late page 0 result did not reach a
        // holder that had moved on.
        assertEquals("Tập 3", title.getText().toString());
        assertNull(image.getDrawable());
        // A loaded card bound to a page without a thumbnail drops the old image.
        adapter.bindViewHolder(other, 2);
        assertNull(((ImageView) other.itemView.findViewById(R.id.imgVideoView)).getDrawable());
        assertEquals(View.VISIBLE, wheel.getVisibility());
    }

    @Test
    public void anErrorStatusForThePagesEndsTheWait() throws Exception {
        // The static service URL is swapped before the screen opens, so the page request gets an
        // error status instead of pages.
        WebServicesRetrofix.URL = AppRun.errorStatusUrl();
        try {
            List_Youtube screen = open().get();
            // The test passes only if the loading dialog closes. Without that, idleUntil fails
            // when it gives up.
            AppRun.idleUntil("loading dialog closed", () -> !screen.progressDialog.isShowing());
        } finally {
            // Runs whether or not the wait succeeded. It is the same call setUp starts each test
            // with.
            AppRun.servers();
        }
    }

    @Test
    public void closingTheListStopsItsAdRotation() throws Exception {
        // Puts the app's own ads in the cache so the list has an ad to rotate.
        AppRun.cacheOwnAds(app);
        ActivityController<List_Youtube> screen = open();
        // Drives the screen to destroyed before the first rotation is due.
        screen.pause().stop().destroy();
        // The first rotation would come 2 s after the create.
        AppRun.idleFor(2500);
        // A rotation would have set a click listener on the ad image. None means the stopped
        // screen ran no rotation.
        assertFalse(screen.get().imageAdsMob.hasOnClickListeners());
    }

    @Test
    public void youtubePageOpensPlayerWithViewType3() throws Exception {
        // The intent must name View_Youtube, and the test builds that player from the same intent,
        // as the system would.
        Intent intent = clicked(0, R.id.btnYoutube_player);
        assertEquals(View_Youtube.class.getName(), intent.getComponent().getClassName());
        View_Youtube player = Robolectric.buildActivity(View_Youtube.class, intent).setup().get();
        // 100 ms of simulated time lets the player post its work before the checks.
        AppRun.idleFor(100);
        assertEquals(3, Cache.ViewType);
        // The player shows the video id taken from page 0's URL, vnHaLong001.
        assertTrue(AppRun.texts(player.getWindow().getDecorView()).contains("playing vnHaLong001"));
    }

    @Test
    public void mp4PageOpensVideoViewWithViewType4() throws Exception {
        // Tapping the media button of card 2 gives the intent that MediaPlayer_MP4 is then built
        // from.
        Intent intent = clicked(2, R.id.btnMediaPlayer);
        MediaPlayer_MP4 player = Robolectric.buildActivity(MediaPlayer_MP4.class, intent).setup().get();
        // The page travels as a Serializable extra under FormatsViewPage.PAGER_MODEL, and its
        // media URL ends in the page's MP4 path.
        String url = ((PageModel) intent.getSerializableExtra(FormatsViewPage.PAGER_MODEL)).getMediaUrl();
        assertTrue(url.endsWith("/media/ha-long-3.mp4"));
        assertEquals(4, Cache.ViewType);
        // The VideoView shadow records the URI it was given, which must equal the page's URL.
        assertEquals(url, Shadows.shadowOf((VideoView) player.findViewById(R.id.videoViewMp4)).getVideoURIString());
        // The list keeps the service for this page's media.
        assertEquals(url, app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getString(Cache.MEDIA_URL_YOUTUBE, ""));
    }

    @Test
    public void pageImageOpensPageViewPlayingAudioThroughService() throws Exception {
        // Tapping the image of the audio card opens FormatsViewPage rather than a player.
        Intent intent = clicked(3, R.id.imgVideoView);
        FormatsViewPage page = Robolectric.buildActivity(FormatsViewPage.class, intent).setup().get();
        View screen = page.getWindow().getDecorView();
        assertTrue(AppRun.texts(screen).contains("Lời bình"));
        // The page body is matched within the joined text list, because it may sit inside a longer
        // string than a single view's text.
        assertTrue(AppRun.texts(screen).toString().contains("Lời bình của biên tập viên."));
        // The play button does not play in the activity; it starts Media_Player_Service_HubApp
        // with the page's MP3 under "MEDIA_URL".
        page.findViewById(R.id.btnPlayAudioViewPage).performClick();
        Intent service = Shadows.shadowOf(app).getNextStartedService();
        assertEquals(Media_Player_Service_HubApp.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getStringExtra("MEDIA_URL").endsWith("/media/ha-long-4.mp3"));
    }

    @Test
    public void notificationReopensTheVideoPageOfViewType3And4() throws Exception {
        // A YouTube page and an MP4 page, each a PAGE_TYPE_VIDEO_TEXT page, built with the
        // PageModel constructor.
        PageModel youtube = new PageModel("Tập 2", PageModel.MEDIA_TYPE_YOUTUBE, "", "https://youtu.be/vnHaLong002",
                "", "", "", PageModel.PAGE_TYPE_VIDEO_TEXT, "", null);
        PageModel mp4 = new PageModel("Tập 3", PageModel.MEDIA_TYPE_MP4, "", "", "http://127.0.0.1:1/a.mp4",
                "", "", PageModel.PAGE_TYPE_VIDEO_TEXT, "", null);
        // The receiver toggles the shared player: give it something playing.
        String audio = "http://127.0.0.1:1/a.mp3";
        // ShadowMediaPlayer only prepares sources that have media info registered. This registers
        // 1000 ms of audio with no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio), new ShadowMediaPlayer.MediaInfo(1000, 0));
        // The shared static player is prepared and started before the receiver runs.
        Media_Player_Service_HubApp.getMp().setDataSource(audio);
        Media_Player_Service_HubApp.getMp().prepare();
        Media_Player_Service_HubApp.getMp().start();
        Class<?>[] screens = {View_Youtube.class, MediaPlayer_MP4.class};
        PageModel[] pages = {youtube, mp4};
        // Round 0 sets ViewType 3, writes the YouTube page and expects the notification to reopen
        // View_Youtube. Round 1 sets 4, writes the MP4 page and expects MediaPlayer_MP4.
        for (int i = 0; i < 2; i++) {
            Cache.ViewType = 3 + i;
            // The page written under Cache.OBJECT_PAGE is the one whose name the notification's
            // intent must carry.
            Utilities.writeListToFile(app, pages[i], Cache.OBJECT_PAGE);
            new NotifycationReceiver_HubApp().onReceive(app, new Intent("hubapp.notifycation.mytam.action.button.play"));
            NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
            // The notification posted under NOTIFICATION_ID has a PendingIntent, and its shadow
            // returns the Intent saved inside it.
            Intent back = Shadows.shadowOf(Shadows.shadowOf(nm).getNotification(Media_Player_Service_HubApp.NOTIFICATION_ID).contentIntent).getSavedIntent();
            assertEquals(screens[i].getName(), back.getComponent().getClassName());
            assertEquals(pages[i].getPageName(), ((PageModel) back.getSerializableExtra(FormatsViewPage.PAGER_MODEL)).getPageName());
        }
    }
}
