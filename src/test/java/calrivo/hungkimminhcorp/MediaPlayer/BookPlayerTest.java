package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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
    String base;
    List<ServiceController<Media_Player_Service_HubApp>> services = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        base = AppRun.servers().url();
        app = RuntimeEnvironment.getApplication();
        shadowApp = Shadows.shadowOf(app);
        sp = app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE);
        Cache.ViewType = 0;
        for (int page = 1; page <= 3; page++) {
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(audio(page)), new ShadowMediaPlayer.MediaInfo(5000, 0));
        }
    }

    @After
    public void tearDown() {
        for (ServiceController<Media_Player_Service_HubApp> service : services) {
            service.destroy();
        }
    }

    String audio(int page) {
        return base + "/media/bai-201-" + page + ".mp3";
    }

    Intent nextStarted(final Class<?> cls) throws Exception {
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(cls.getSimpleName(), new Callable<Boolean>() {
            @Override
            public Boolean call() {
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
                return pages(player).contains("Đang phát");
            }
        });
        return player;
    }

    static List<String> pages(Media_Player_HubApp player) {
        return AppRun.texts(player.findViewById(R.id.rvPagesPlayer));
    }

    /** Runs the service as the last startService asked for it. */
    Media_Player_Service_HubApp runService() throws Exception {
        Intent start = shadowApp.getNextStartedService();
        ServiceController<Media_Player_Service_HubApp> controller = Robolectric.buildService(Media_Player_Service_HubApp.class, start).create().startCommand(0, services.size() + 1);
        services.add(controller);
        AppRun.idleFor(100);
        return controller.get();
    }

    static int icon(View activity, int id) {
        return Shadows.shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    boolean sent(String action) {
        for (Intent intent : shadowApp.getBroadcastIntents()) {
            if (action.equals(intent.getAction())) {
                return true;
            }
        }
        return false;
    }

    Notification notification() {
        return Shadows.shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(102);
    }

    @Test
    public void opensBookPlaysFirstPageAndMainBarResumesIt() throws Exception {
        MainActivity main = openMain();
        Media_Player_HubApp player = openBook(main);
        assertEquals("Trang 1: Thời sự", pages(player).get(0));
        assertEquals("Đang phát", pages(player).get(1));
        runService();
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
        assertEquals(audio(1), sp.getString(Cache.MEDIA_URL, ""));
        assertEquals("Bản tin sáng", sp.getString(Cache.TITLE_MP3, ""));
        assertEquals(base + "/img/bia-201.png", sp.getString(Cache.HINH_PLAYING_BOTTOM_BAR, ""));
        assertEquals(0, sp.getInt(Cache.POSITION_SCROLL_VIEW, -1));
        assertEquals(R.drawable.btn_pause, icon(player.getWindow().getDecorView(), R.id.btnPlayPlayer));

        player.onBackPressed();
        AppRun.idleFor(100);
        View bar = main.findViewById(R.id.player_footer_bg);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals("Bản tin sáng", ((TextView) main.findViewById(R.id.txtTitleDangPhat)).getText().toString());
        assertEquals(R.drawable.btn_pause, icon(bar, R.id.btnPlay));

        // Reopened from the bar: the page playing is shown and playback goes on, not restarted.
        main.findViewById(R.id.relaDangPhat).performClick();
        Intent again = nextStarted(Media_Player_HubApp.class);
        assertEquals("main", again.getStringExtra("main"));
        player = Robolectric.buildActivity(Media_Player_HubApp.class, again).setup().get();
        AppRun.idleFor(100);
        assertEquals("Đang phát", pages(player).get(1));
        assertNull(shadowApp.getNextStartedService());
        assertTrue(Media_Player_Service_HubApp.getMp().isPlaying());
    }
}
