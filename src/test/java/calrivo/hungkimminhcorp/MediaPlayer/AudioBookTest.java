/*
 * Robolectric tests that drive the audio-book screen Audio_Book from end to end: opening it from
 * the hub's grid, playback through Media_Player_Service_HubApp, the broadcasts sent each way,
 * YouTube and mp4 pages, ads and error states. openBook and startAudioBook set the shared fields
 * main, ctl and book, which the other helpers read. nextPlayed and stopped consume
 * ShadowApplication's queues of started and stopped services, so each call reports only what
 * happened since the previous call. sent reads the full broadcast list, which is never drained.
 * Tests that skip the grid build the screen straight from a BookModel through openBookModel.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {
    /**
     * Title shown in the main grid; the opened screen shows the same text as its title (checked in
     * the first test).
     */
    static final String BOOK = "Sách nói: Quê hương";
    Application app;
    ShadowApplication shadowApp;
    SharedPreferences sp;
    MainActivity main;
    ActivityController<Audio_Book> ctl;
    Audio_Book book;

    @Before
    public void setUp() throws Exception {
        // Run before each test; the error-status test calls it again in its finally block after
        // pointing WebServicesRetrofix.URL at an error URL.
        AppRun.servers();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        // The preferences file the screens write to, read here to check what they stored.
        sp = app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // These static fields keep their values from one test to the next, so each test resets the
        // page position, the notification flag and the service's prepare-error flag.
        Cache.PosClickListPageAudioBook = 0;
        Cache.playNotifycation = false;
        Media_Player_Service_HubApp.IS_PREPARE_ERROR = false;
    }

    /** Opens the EPAPER hub through the splash screen and taps a book's cover in its grid. */
    void openBook(String title) throws Exception {
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // takes that same intent to build MainActivity.
        Robolectric.buildActivity(SplassScreen.class, new Intent(app, SplassScreen.class).putExtra("APP_CODE", "EPAPER")).setup();
        AppRun.idleUntil("main screen", () -> shadowApp.peekNextStartedActivity() != null);
        main = Robolectric.buildActivity(MainActivity.class, shadowApp.getNextStartedActivity()).setup().get();
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.mRecyclerviewGridView);
        // Finds the grid item by its title text; the click goes to the imageItem view in the
        // title's parent.
        AppRun.idleUntil("book " + title, () -> find(grid, title) != null);
        ((View) find(grid, title).getParent()).findViewById(R.id.imageItem).performClick();
        startAudioBook(shadowApp.getNextStartedActivity());
        // Opening a book stops the playback service; this check also drains the stop queue, so
        // later calls to stopped() see only new stops.
        assertTrue(stopped());
    }

    void startAudioBook(Intent intent) throws Exception {
        assertEquals(Audio_Book.class.getName(), intent.getComponent().getClassName());
        ctl = Robolectric.buildActivity(Audio_Book.class, intent).setup();
        book = ctl.get();
        // Waits until the page list has bound at least one row.
        AppRun.idleUntil("page list", () -> rows() != null && rows().getChildCount() > 0);
    }

    RecyclerView rows() {
        return (RecyclerView) book.findViewById(R.id.recyclerPageAudio);
    }

    void tapRow(int position) throws Exception {
        // findViewHolderForAdapterPosition returns null for rows that are not laid out, so the row
        // is scrolled into view and the test waits for it.
        rows().scrollToPosition(position);
        AppRun.idleUntil("row " + position, () -> rows().findViewHolderForAdapterPosition(position) != null);
        rows().findViewHolderForAdapterPosition(position).itemView.performClick();
        // Done once the title label matches the page that Cache records as current.
        AppRun.idleUntil("page " + position, () -> title().equals(Cache.titlePageAudioBook));
    }

    String title() {
        return ((TextView) book.findViewById(R.id.txtNamePageAudio)).getText().toString();
    }

    /** The URL of the next start of the playback service, null when there is none. */
    String nextPlayed() {
        Intent intent;
        // Discards queued starts of other services until it reaches one for the playback service;
        // consumes the queue, so a second call returns null unless another start has happened
        // since.
        while ((intent = shadowApp.getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(Media_Player_Service_HubApp.class.getName())) {
                return intent.getStringExtra("MEDIA_URL");
            }
        }
        return null;
    }

    /** Whether the playback service was stopped since the last look. */
    boolean stopped() {
        boolean stopped = false;
        Intent intent;
        while ((intent = shadowApp.getNextStoppedService()) != null) {
            // ORs over every queued stop and drains them all.
            stopped |= intent.getComponent().getClassName().equals(Media_Player_Service_HubApp.class.getName());
        }
        return stopped;
    }

    /** The service's shared player with the page loaded, as the running service leaves it. */
    void loadPlayer() throws Exception {
        // Registers a 60 000 ms duration for the page URL with ShadowMediaPlayer, then loads and
        // prepares the service's static player, so the play button finds a prepared player.
        String url = sp.getString(Cache.MEDIA_URL, "");
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mp = Media_Player_Service_HubApp.getMp();
        mp.reset();
        mp.setDataSource(url);
        mp.prepare();
    }

    Intent sent(String action) {
        Intent last = null;
        // Keeps the last match, so it returns the most recent broadcast with that action, or null
        // if there is none.
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                last = intent;
            }
        }
        return last;
    }

    void send(Intent intent) throws Exception {
        app.sendBroadcast(intent);
        // Idles 100 ms so the receivers run before the test checks their effects.
        AppRun.idleFor(100);
    }

    /**
     * Depth-first search in child order; returns the first TextView whose text equals the given
     * text, or null.
     */
    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView t = find(((ViewGroup) root).getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    int visibility(int id) {
        return book.findViewById(id).getVisibility();
    }

    @Test
    public void opensAudioBookFromTheGridWithItsMediaPages() throws Exception {
        openBook(BOOK);
        // Two pager pages, four page rows, and the cover hidden because the book has media pages.
        assertEquals(2, ((android.support.v4.view.ViewPager) book.findViewById(R.id.viewPagerAudioBook)).getAdapter().getCount());
        assertEquals(4, rows().getAdapter().getItemCount());
        assertEquals(View.GONE, visibility(R.id.cvImagePage));
        assertEquals(BOOK, ((TextView) book.findViewById(R.id.txtTitle)).getText().toString());
    }

    @Test
    public void playsTheCurrentPageThroughTheService() throws Exception {
        openBook(BOOK);
        // The first page's URL goes to the service and into the MEDIA_URL preference, and its
        // title becomes current.
        assertTrue(nextPlayed().endsWith("/media/que-huong-1.mp3"));
        assertTrue(sp.getString(Cache.MEDIA_URL, "").endsWith("/media/que-huong-1.mp3"));
        assertEquals("Phần 1: Dòng sông", Cache.titlePageAudioBook);
        assertEquals("Phần 1: Dòng sông", title());
        // Only the playing row (row 0) shows the play animation.
        assertEquals(View.VISIBLE, rows().findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAnimationPlay).getVisibility());
        assertEquals(View.GONE, rows().findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.imgAnimationPlay).getVisibility());
    }

    @Test
    public void controlsDriveTheServiceAndFollowItsProgress() throws Exception {
        openBook(BOOK);
        // ACTION_PREPARED from the service makes the footer controls visible.
        send(new Intent(Audio_Book.ACTION_PREPARED));
        assertEquals(View.VISIBLE, visibility(R.id.rela_footer));
        book.findViewById(R.id.btnForward).performClick();
        // Forward and backward buttons only broadcast to the service; the test checks that those
        // broadcasts exist.
        assertTrue(sent(Media_Player_Service_HubApp.ACTION_FORWARD) != null);
        book.findViewById(R.id.btnBackward).performClick();
        assertTrue(sent(Media_Player_Service_HubApp.ACTION_BACK_FORWARD) != null);
        // An UPDATE_UI broadcast with progress 25 and the labels "3:00"/"0:45" moves the seek bar
        // to 25 and sets the current-time label.
        send(new Intent(Audio_Book.ACTION_UPDATE_UI).putExtra("songTotalDurationLabel", "3:00")
                .putExtra("songCurrentDurationLabel", "0:45").putExtra("progress", 25));
        SeekBar bar = (SeekBar) book.findViewById(R.id.songProgressBar);
        assertEquals(25, bar.getProgress());
        assertEquals("0:45", ((TextView) book.findViewById(R.id.songCurrentDurationLabel)).getText().toString());
        // A user seek: after the bar is set to 60, onStopTrackingTouch broadcasts STOP_PROGRESSBAR
        // carrying getProgress = 60.
        bar.setProgress(60);
        book.onStopTrackingTouch(bar);
        assertEquals(60, sent(Media_Player_Service_HubApp.ACTION_STOP_PROGRESSBAR).getIntExtra("getProgress", 0));
        // With a prepared player, the first play click sends PAUSE and stores CLICK_PLAY true; the
        // second sends PLAY and stores false.
        loadPlayer();
        book.findViewById(R.id.btnPlay).performClick();
        assertTrue(sent(Media_Player_Service_HubApp.ACTION_PAUSE_MP3) != null);
        assertTrue(sp.getBoolean(Cache.CLICK_PLAY, false));
        book.findViewById(R.id.btnPlay).performClick();
        assertTrue(sent(Media_Player_Service_HubApp.ACTION_PLAY_MP3) != null);
        assertFalse(sp.getBoolean(Cache.CLICK_PLAY, true));
    }

    @Test
    public void tappingARowPlaysThatPageAndAYouTubePageUsesItsPlayerUntilLeft() throws Exception {
        openBook(BOOK);
        // Drains the first page's start so that the null check below sees only what tapping row 2
        // started.
        nextPlayed();
        // Row 2 is a YouTube page: the service is stopped, no new start is queued, and the pager's
        // YouTube player plays while the audio footer stays hidden.
        tapRow(2);
        assertEquals("Phần 3: Phim tư liệu", title());
        assertTrue(stopped());
        assertNull(nextPlayed());
        AppRun.idleUntil("YouTube player", () -> book.viewPagerAdapter_audioBook.getYoutube() != null);
        assertTrue(book.viewPagerAdapter_audioBook.getYoutube().isPlaying());
        assertTrue(find(book.getWindow().getDecorView(), "playing vnQueHuong1") != null);
        assertEquals(View.GONE, visibility(R.id.player_footer_bg));
        // Pausing and resuming the activity pauses and resumes the YouTube player.
        ctl.pause();
        assertFalse(book.viewPagerAdapter_audioBook.getYoutube().isPlaying());
        ctl.resume();
        assertTrue(book.viewPagerAdapter_audioBook.getYoutube().isPlaying());
        book.findViewById(R.id.imgBack).performClick();
        // After back and a full destroy, the service has been stopped, MEDIA_URL is stored as
        // empty (the "x" default separates that from a missing key) and the YouTube player is
        // released.
        ctl.pause().stop().destroy();
        assertTrue(stopped());
        assertEquals("", sp.getString(Cache.MEDIA_URL, "x"));
        assertNull(book.viewPagerAdapter_audioBook.getYoutube());
    }

    @Test
    public void backKeepsAudioPlayingAndTheBarReopensTheBook() throws Exception {
        openBook(BOOK);
        // Drains the first page's start so the final null check sees only what the reopening
        // starts.
        nextPlayed();
        book.findViewById(R.id.imgBack).performClick();
        AppRun.idleFor(100);
        // Back finishes the screen without stopping the service, broadcasts ACTION_MEDIA_PLAYER,
        // and main's now-playing bar shows the page title.
        assertTrue(book.isFinishing());
        assertFalse(stopped());
        assertTrue(sent(Media_Player_Service_HubApp.ACTION_MEDIA_PLAYER) != null);
        assertEquals(View.VISIBLE, main.findViewById(R.id.player_footer_bg).getVisibility());
        assertEquals("Phần 1: Dòng sông", ((TextView) main.findViewById(R.id.txtTitleDangPhat)).getText().toString());
        main.findViewById(R.id.relaDangPhat).performClick();
        Intent reopen = shadowApp.getNextStartedActivity();
        // Tapping the now-playing item reopens the book with isMain true; it shows the same four
        // pages and does not start the service again.
        assertTrue(reopen.getBooleanExtra("isMain", false));
        startAudioBook(reopen);
        assertEquals(4, rows().getAdapter().getItemCount());
        assertEquals("Phần 1: Dòng sông", title());
        assertNull(nextPlayed());
    }

    @Test
    public void aBookOpenedAgainStillFollowsTheService() throws Exception {
        openBook(BOOK);
        // Runs the real service with the URL that the book asked for; the finally block destroys
        // it even when an assertion fails.
        String url = nextPlayed();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ServiceController<Media_Player_Service_HubApp> service = Robolectric.buildService(Media_Player_Service_HubApp.class,
                new Intent(app, Media_Player_Service_HubApp.class).putExtra("MEDIA_URL", url)).create().startCommand(0, 1);
        try {
            book.findViewById(R.id.imgBack).performClick();
            AppRun.idleFor(100);
            main.findViewById(R.id.relaDangPhat).performClick();
            startAudioBook(shadowApp.getNextStartedActivity());
            // The receiver's names are "ACTION_..." plus the package name, on every create.
            send(new Intent("ACTION_UPDATE_UI" + app.getPackageName()).putExtra("progress", 25));
            assertEquals(25, ((SeekBar) book.findViewById(R.id.songProgressBar)).getProgress());
            // Completion of the service's player broadcasts ACTION_COMPLETE_AUDIO while the
            // reopened book is showing.
            shadowOf(Media_Player_Service_HubApp.getMp()).invokeCompletionListener();
            AppRun.idleFor(100);
            assertTrue(sent(Audio_Book.ACTION_COMPLETE_AUDIO) != null);
        } finally {
            service.destroy();
        }
    }

    Audio_Book openBookModel(String json) {
        // Builds Audio_Book straight from a BookModel parsed from JSON, without going through the
        // main screen; sets ctl and book.
        BookModel model = new com.google.gson.Gson().fromJson(json, BookModel.class);
        ctl = Robolectric.buildActivity(Audio_Book.class, new Intent(app, Audio_Book.class).putExtra("bookModel", model)).setup();
        return book = ctl.get();
    }

    @Test
    public void anErrorStatusForThePagesDoesNotCrash() throws Exception {
        WebServicesRetrofix.URL = AppRun.errorStatusUrl();
        try {
            openBookModel("{\"BookId\":202}");
            AppRun.idleFor(1000);
            // After 1 s with the pages request answered by an error status, no pager adapter has
            // been created.
            assertNull(book.viewPagerAdapter_audioBook);
        } finally {
            AppRun.servers();
        }
    }

    @Test
    public void closingTheBookStopsItsAdRotation() throws Exception {
        AppRun.cacheOwnAds(app);
        openBookModel("{\"BookId\":0}");
        // The screen is destroyed before the first rotation is due, so after 2.5 s the ad image
        // must still have no click listener.
        ctl.pause().stop().destroy();
        // The first rotation would come 2 s after the create.
        AppRun.idleFor(2500);
        assertFalse(book.imageAdsMob.hasOnClickListeners());
    }

    @Test
    public void aBookWithoutMediaPagesShowsItsCover() throws Exception {
        // Screen size preferences are stored before opening; book 205 has no media pages, so its
        // cover shows, the player footer stays hidden and no playback starts.
        sp.edit().putInt(Cache.WIDTH_HINH, 720).putInt(Cache.HEIGHT_HINH, 1280).apply();
        openBookModel("{\"BookId\":205,\"BookTitle\":\"Phố cổ\"}");
        AppRun.idleUntil("cover", () -> visibility(R.id.cvImagePage) == View.VISIBLE);
        assertEquals(View.GONE, visibility(R.id.player_footer_bg));
        assertNull(nextPlayed());
    }

    @Test
    public void theEndOfAPagePlaysTheNextOne() throws Exception {
        openBook(BOOK);
        // Drains the first start so that the next call returns the start made for page 2.
        nextPlayed();
        // Completion stops the service, moves the position from 0 to 1 and starts page 2's URL
        // under page 2's title.
        send(new Intent(Audio_Book.ACTION_COMPLETE_AUDIO));
        assertTrue(stopped());
        assertEquals(1, Cache.PosClickListPageAudioBook);
        assertTrue(nextPlayed().endsWith("/media/que-huong-2.mp3"));
        assertEquals("Phần 2: Cánh đồng", Cache.titlePageAudioBook);
    }

    @Test
    public void aPrepareErrorOffersReconnect() throws Exception {
        openBook(BOOK);
        nextPlayed();
        loadPlayer();
        // With the prepare-error flag set and the error broadcast received, tapping play shows a
        // "Kết nối lại" view; tapping that restarts page 1's URL and shows the footer's progress
        // bar.
        Media_Player_Service_HubApp.IS_PREPARE_ERROR = true;
        send(new Intent(Audio_Book.ACTION_ERROR_PREPARE_AUDIO_BOOK));
        book.findViewById(R.id.btnPlay).performClick();
        AppRun.idleUntil("reconnect", () -> find(book.getWindow().getDecorView(), "Kết nối lại") != null);
        find(book.getWindow().getDecorView(), "Kết nối lại").performClick();
        assertTrue(nextPlayed().endsWith("/media/que-huong-1.mp3"));
        assertEquals(View.VISIBLE, visibility(R.id.progressBarFooter));
    }

    @Test
    public void leavingAnMp4PageStopsTheService() throws Exception {
        openBook(BOOK);
        // Row 3 holds the mp4 page; selecting it stops the service.
        tapRow(3);
        assertTrue(stopped());
        book.findViewById(R.id.imgBack).performClick();
        // Back from the mp4 page stops the service again, clears MEDIA_URL, resets the position to
        // 0 and sends no ACTION_MEDIA_PLAYER.
        assertTrue(stopped());
        assertEquals("", sp.getString(Cache.MEDIA_URL, "x"));
        assertEquals(0, Cache.PosClickListPageAudioBook);
        assertNull(sent(Media_Player_Service_HubApp.ACTION_MEDIA_PLAYER));
        // No page list was kept: the main screen's now-playing item has no book to reopen.
        AppRun.idleFor(100);
        // Clears earlier activity starts so that the final null check reflects only the tap on the
        // now-playing item.
        shadowApp.clearNextStartedActivities();
        main.findViewById(R.id.relaDangPhat).performClick();
        assertNull(shadowApp.getNextStartedActivity());
    }
}
