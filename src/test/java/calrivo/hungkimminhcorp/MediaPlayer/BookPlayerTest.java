/*
 * Robolectric tests for the page player Media_Player_HubApp, the playback service, the main
 * screen's now-playing bar and the service's notification. The service never runs by itself: a
 * screen queues a startService, and runService builds the service from the queued intent, keeps
 * its controller in services and lets tearDown destroy it. setUp registers a 5000 ms duration for
 * the three page URLs, so durations, seeks and labels follow from that length. play advances the
 * main looper clock, and ShadowMediaPlayer's position moves with it. Screens are reached through
 * the splash screen and nextStarted, which drains started activities until the wanted class shows
 * up.
 */
package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The book player, its playback service, the main screen's now-playing bar and the notification. */
@RunWith(RobolectricTestRunner.class)
public class BookPlayerTest {
    Application app;
    ShadowApplication shadowApp;
    SharedPreferences sp;
    /**
     * Root URL of the test servers; the page audio and cover URLs are built from it.
     */
    String base;
    /**
     * Controllers built by runService, destroyed and cleared by tearDown.
     */
    List<ServiceController<Media_Player_Service_HubApp>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        base = AppRun.servers().url();
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        sp = app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        // Reset because one test sets it to 2, which sends the service's completion to the audio
        // book instead of the main screen.
        Cache.ViewType = 0;
        for (int page = 1; page <= 3; page++) {
            // 5000 ms per page: this gives the "0:05" total label, and a 50% seek lands at 2500
            // ms.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(page)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    @After
    public void tearDown() {
        // Also called in the middle of tests, by runService when a stop is queued and to simulate
        // a service that is gone.
        for (ServiceController<Media_Player_Service_HubApp> service : services) {
            service.destroy();
        }
        services.clear();
    }

    String audio(int page) {
        // For example, audio(2) is base + "/media/bai-201-2.mp3".
        return base + "/media/bai-201-" + page + ".mp3";
    }

    Intent nextStarted(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll drains every started activity and keeps the last one that targets cls;
                // intents for other classes are thrown away.
                for (Intent i; (i = shadowApp.getNextStartedActivity()) != null; ) {
                    if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                        found[0] = i;
                    }
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The hub's main screen, as the splash screen opens it. */
    MainActivity openMain() throws Exception {
        // The splash screen is started without extras; the test waits until the grid shows the
        // book "Bản tin sáng".
        Robolectric.buildActivity(SplassScreen.class).setup();
        final MainActivity main = Robolectric.buildActivity(MainActivity.class, nextStarted(MainActivity.class)).setup().get();
        AppRun.idleUntil("books", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(main.findViewById(R.id.mRecyclerviewGridView)).contains("Bản tin sáng");
            }
        });
        return main;
    }

    /** Taps the book "Bản tin sáng" (view type 1) on the main screen and shows its pages. */
    Media_Player_HubApp openBook(MainActivity main) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.mRecyclerviewGridView);
        // Only laid-out grid children are searched; the tap goes to the imageItem of each child
        // whose title matches.
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = (TextView) grid.getChildAt(i).findViewById(R.id.txtTileBook);
            if (title != null && title.getText().toString().equals("Bản tin sáng")) {
                grid.getChildAt(i).findViewById(R.id.imageItem).performClick();
            }
        }
        final Media_Player_HubApp player = Robolectric.buildActivity(Media_Player_HubApp.class, nextStarted(Media_Player_HubApp.class)).setup().get();
        AppRun.idleUntil("pages", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // "Đang đọc" appears in the page list under the page that is playing.
                return pages(player).contains("Đang đọc");
            }
        });
        return player;
    }

    static List<String> pages(Media_Player_HubApp player) {
        return AppRun.texts(player.findViewById(R.id.rvPagesPlayer));
    }

    /** Runs the service as the last startService asked for it, after a stopService ends the one running. */
    Media_Player_Service_HubApp runService() throws Exception {
        // A queued stop means the screens ended the running service, so it is destroyed first;
        // only one stop intent is consumed.
        if (shadowApp.getNextStoppedService() != null) {
            tearDown();
        }
        Intent start = shadowApp.getNextStartedService();
        // Builds the service from the oldest unconsumed start; each one gets its own start id (1,
        // 2, ...) from the list size, then 100 ms of idling.
        ServiceController<Media_Player_Service_HubApp> controller = Robolectric.buildService(Media_Player_Service_HubApp.class, start).create().startCommand(0, services.size() + 1);
        services.add(controller);
        AppRun.idleFor(100);
        return controller.get();
    }

    static void play(long millis) {
        // Moving the looper clock forward also advances the shadow player's playback position by
        // the same time.
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static int icon(View activity, int id) {
        // The resource id the ImageView's drawable was made from, which tells the play and pause
        // icons apart.
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    boolean sent(String action) {
        // True if any broadcast with the action was sent since the test began; nothing is drained.
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    Notification notification() {
        // The notification posted under the service's id; null once it is cancelled.
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(Media_Player_Service_HubApp.NOTIFICATION_ID);
    }

    @Test
    public void opensBookPlaysFirstPageAndMainBarResumesIt() throws Exception {
        MainActivity main = openMain();
        Media_Player_HubApp player = openBook(main);
        // Row 0 is the first page's title and the "Đang đọc" marker comes right below it.
        assertEquals("Trang 1: Thời sự", pages(player).get(0));
        assertEquals("Đang đọc", pages(player).get(1));
        // Runs the start queued by the player: page 1 plays, and the preferences hold its URL, the
        // book title, the cover URL and scroll position 0.
        runService();
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
        assertEquals(audio(1), sp.getString(Cache.MEDIA_URL, ""));
        assertEquals("Bản tin sáng", sp.getString(Cache.TITLE_MP3, ""));
        assertEquals(base + "/img/bia-201.png", sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, ""));
        assertEquals(0, sp.getInt(Cache.POSITION_SCROLL_VIEW, -1));
        assertEquals(R.drawable.btn_pause, icon(player.getWindow().getDecorView(), R.id.btnPlayPlayer));

        // Back leaves playback running; the main bar becomes visible with the book title and a
        // pause icon.
        player.onBackPressed();
        AppRun.idleFor(100);
        View bar = main.findViewById(R.id.player_footer_bg);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Bản tin sáng", ((TextView) main.findViewById(R.id.txtTitleDangPhat)).getText().toString());
        assertEquals(R.drawable.btn_pause, icon(bar, R.id.btnPlay));

        // Reopened from the bar: the page playing is shown and playback goes on, not restarted.
        main.findViewById(R.id.relaDangPhat).performClick();
        Intent again = nextStarted(Media_Player_HubApp.class);
        // The bar's intent carries "main", and the reopened player queues no new service start.
        assertEquals("main", again.getStringExtra("main"));
        player = Robolectric.buildActivity(Media_Player_HubApp.class, again).setup().get();
        AppRun.idleFor(100);
        assertEquals("Đang đọc", pages(player).get(1));
        assertNull(shadowApp.getNextStartedService());
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
    }

    @Test
    public void serviceReportsProgressSeeksAndErrors() throws Exception {
        // Started directly with the "MediaUrl" extra; once prepared, the service broadcasts to
        // both screens, and its last UPDATE_UI reports the 5000 ms total as "0:05".
        Intent start = new Intent(app, Media_Player_Service_HubApp.class).putExtra("MediaUrl", audio(2));
        app.startService(start);
        Media_Player_Service_HubApp service = runService();
        assertTrue(sent(MainActivity.ACTION_PREPARED_MAIN));
        assertTrue(sent(Audio_Book.ACTION_PREPARED));
        Intent ui = null;
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            if (intent.getAction().equals(Audio_Book.ACTION_UPDATE_UI)) {
                ui = intent;
            }
        }
        assertEquals("0:05", ui.getStringExtra("songTotalDurationLabel"));
        assertEquals(Media_Player_Service_HubApp.NOTIFICATION_ID, Shadows.shadowOf(service).getLastForegroundNotificationId());

        // A 50% seek on the 5000 ms page moves to 2500 ms; forward from there reaches 5000, the
        // end of the page.
        app.sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_STOP_PROGRESSBAR).putExtra("getProgress", 50));
        AppRun.idleFor(50);
        assertEquals(2500, Media_Player_Service_HubApp.getMp().getCurrentPosition());
        app.sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_FORWARD));
        AppRun.idleFor(50);
        assertEquals(5000, Media_Player_Service_HubApp.getMp().getCurrentPosition());

        // A player error sets the static prepare-error flag, drops the player and broadcasts the
        // error to both screens.
        Shadows.shadowOf(Media_Player_Service_HubApp.getMp()).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
        assertTrue(Media_Player_Service_HubApp.IS_PREPARE_ERROR);
        assertFalse(Media_Player_Service_HubApp.isMediaPlayerCreate());
        assertTrue(sent(MainActivity.ACTION_ERROR_PREPARE_MAIN) && sent(Audio_Book.ACTION_ERROR_PREPARE_AUDIO_BOOK));

        // ACTION_STOP_FOREGROUND removes the notification.
        app.sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_STOP_FOREGROUND));
        AppRun.idleFor(50);
        assertNull(notification());
    }

    @Test
    public void mainBarPausesAndResumesService() throws Exception {
        MainActivity main = openMain();
        openBook(main).onBackPressed();
        runService();
        // After 2 s of playback, the bar's button pauses the player, stores CLICK_PLAY and a
        // position of at least 2000 ms, and shows the play icon.
        play(2000);
        View bar = main.findViewById(R.id.player_footer_bg);
        bar.findViewById(R.id.btnPlay).performClick();
        AppRun.idleFor(100);
        assertFalse(Media_Player_Service_HubApp.getMp().isPlaying());
        assertTrue(sp.getBoolean(Cache.CLICK_PLAY, false));
        assertEquals(R.drawable.btn_play, icon(bar, R.id.btnPlay));
        assertTrue(sp.getInt(Cache.CURRENT_DURATION, 0) >= 2000);

        // The second click resumes the same service; no new start is queued.
        bar.findViewById(R.id.btnPlay).performClick();
        AppRun.idleFor(100);
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
        assertFalse(sp.getBoolean(Cache.CLICK_PLAY, true));
        assertEquals(R.drawable.btn_pause, icon(bar, R.id.btnPlay));
        assertNull(shadowApp.getNextStartedService());
    }

    @Test
    public void notificationButtonsActOnServiceAndScreensFollow() throws Exception {
        MainActivity main = openMain();
        Media_Player_HubApp player = openBook(main);
        runService();
        // Inflates the notification's content view so that its buttons can be clicked like
        // ordinary views.
        View views = notification().contentView.apply(app, new FrameLayout(app));
        views.findViewById(R.id.imgPlayNoti).performClick();
        AppRun.idleFor(100);
        // A pause from the notification switches the play icon on both the player and the main
        // bar.
        assertFalse(Media_Player_Service_HubApp.getMp().isPlaying());
        assertEquals(R.drawable.btn_play, icon(player.getWindow().getDecorView(), R.id.btnPlayPlayer));
        assertEquals(R.drawable.btn_play, icon(main.findViewById(R.id.player_footer_bg), R.id.btnPlay));
        // Posted again with its buttons, now offering play.
        views = notification().contentView.apply(app, new FrameLayout(app));
        assertEquals(R.drawable.ic_action_play, icon(views, R.id.imgPlayNoti));

        // The delete button cancels the notification and stops the service.
        views.findViewById(R.id.imgDeleteNotify).performClick();
        AppRun.idleFor(100);
        assertNull(notification());
        assertEquals(Media_Player_Service_HubApp.class.getName(), shadowApp.getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void serviceReadsMediaUrlElseMEDIA_URL() throws Exception {
        // With only MEDIA_URL the service plays that URL; when both extras are present, "MediaUrl"
        // wins and is the URL stored in preferences.
        app.startService(new Intent(app, Media_Player_Service_HubApp.class).putExtra("MEDIA_URL", audio(3)));
        runService();
        assertEquals(DataSource.toDataSource(audio(3)), Shadows.shadowOf(Media_Player_Service_HubApp.getMp()).getDataSource());
        app.startService(new Intent(app, Media_Player_Service_HubApp.class).putExtra("MediaUrl", audio(1)).putExtra("MEDIA_URL", audio(3)));
        runService();
        assertEquals(DataSource.toDataSource(audio(1)), Shadows.shadowOf(Media_Player_Service_HubApp.getMp()).getDataSource());
        assertEquals(audio(1), sp.getString(Cache.MEDIA_URL, ""));
    }

    @Test
    public void completedPageMovesMainScreenToNextPage() throws Exception {
        MainActivity main = openMain();
        Media_Player_HubApp player = openBook(main);
        runService();
        // Completion moves the scroll position to 1 and queues a stop and a new start; runService
        // ends the old service and plays page 2.
        Shadows.shadowOf(Media_Player_Service_HubApp.getMp()).invokeCompletionListener();
        AppRun.idleFor(100);
        assertEquals(1, sp.getInt(Cache.POSITION_SCROLL_VIEW, 0));
        runService();
        assertEquals(audio(2), sp.getString(Cache.MEDIA_URL, ""));
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
        List<String> pages = pages(player);
        // The marker now follows "Trang 2: Kinh tế".
        assertEquals("Đang đọc", pages.get(pages.indexOf("Trang 2: Kinh tế") + 1));
    }

    @Test
    public void completionGoesToTheOpenAudioBookElseToMain() throws Exception {
        // With ViewType 2, completion is broadcast to the audio book only.
        Cache.ViewType = 2;
        app.startService(new Intent(app, Media_Player_Service_HubApp.class).putExtra("MEDIA_URL", audio(1)));
        runService();
        Shadows.shadowOf(Media_Player_Service_HubApp.getMp()).invokeCompletionListener();
        assertTrue(sent(Audio_Book.ACTION_COMPLETE_AUDIO));
        assertFalse(sent(MainActivity.ACTION_COMPLETION_LISTENER_MAIN));
        // The audio book closed with its audio still playing: the main screen moves on.
        app.sendBroadcast(new Intent(Media_Player_Service_HubApp.ACTION_MEDIA_PLAYER));
        AppRun.idleFor(50);
        Shadows.shadowOf(Media_Player_Service_HubApp.getMp()).invokeCompletionListener();
        assertTrue(sent(MainActivity.ACTION_COMPLETION_LISTENER_MAIN));
    }

    @Test
    public void playerButtonKeepsPauseInClickPlayAndResumesSavedPosition() throws Exception {
        Media_Player_HubApp player = openBook(openMain());
        runService();
        // After 2 s of playback, a pause stores CLICK_PLAY true and a position of at least 2000
        // ms.
        play(2000);
        View button = player.findViewById(R.id.btnPlayPlayer);
        button.performClick();
        AppRun.idleFor(100);
        assertTrue(sp.getBoolean(Cache.CLICK_PLAY, false));
        assertFalse(Media_Player_Service_HubApp.getMp().isPlaying());
        int saved = sp.getInt(Cache.CURRENT_DURATION, 0);
        assertTrue(saved >= 2000);
        // The service is gone (closed from the notification): play starts it again where it was.
        tearDown();
        // With no service running, play clears CLICK_PLAY and shows the pause icon right away; the
        // new service then resumes from at least the saved position.
        button.performClick();
        assertFalse(sp.getBoolean(Cache.CLICK_PLAY, true));
        assertEquals(R.drawable.btn_pause, icon(button.getRootView(), R.id.btnPlayPlayer));
        runService();
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
        assertTrue(Media_Player_Service_HubApp.getMp().getCurrentPosition() >= saved);
    }
}
