package calrivo.hungkimminhcorp.MediaPlayer;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.MainActivity;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.SplassScreen;
import calrivo.hungkimminhcorp.Utils.Cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AudioBookTest {
    Application app;
    ShadowApplication shadowApp;
    SharedPreferences sp;

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        app = RuntimeEnvironment.getApplication();
        shadowApp = shadowOf(app);
        sp = app.getSharedPreferences("MyFileRef", 0);
        Cache.PosClickListPageAudioBook = 0;
        Cache.playNotifycation = false;
        Media_Player_Service_HubApp.IS_PREPARE_ERROR = false;
    }

    /** Opens a hub through the splash screen, as the launcher does. */
    MainActivity openHub(String code) throws Exception {
        Robolectric.buildActivity(SplassScreen.class, new Intent(app, SplassScreen.class).putExtra("APP_CODE", code)).setup();
        AppRun.idleUntil("main screen", () -> shadowApp.peekNextStartedActivity() != null);
        return Robolectric.buildActivity(MainActivity.class, shadowApp.getNextStartedActivity()).setup().get();
    }

    /** Taps a book's cover in the main screen's grid and opens the Audio_Book it starts. */
    Audio_Book openBook(MainActivity main, String title) throws Exception {
        RecyclerView grid = (RecyclerView) main.findViewById(R.id.mRecyclerviewGridView);
        AppRun.idleUntil("book " + title, () -> find(grid, title) != null);
        ((View) find(grid, title).getParent()).findViewById(R.id.imageItem).performClick();
        return startAudioBook(shadowApp.getNextStartedActivity());
    }

    Audio_Book startAudioBook(Intent intent) throws Exception {
        assertEquals(Audio_Book.class.getName(), intent.getComponent().getClassName());
        Audio_Book book = Robolectric.buildActivity(Audio_Book.class, intent).setup().get();
        AppRun.idleUntil("pages", () -> rows(book) != null && rows(book).getChildCount() > 0);
        return book;
    }

    static RecyclerView rows(Activity book) {
        return (RecyclerView) book.findViewById(R.id.recyclerPageAudio);
    }

    static TextView find(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                TextView t = find(g.getChildAt(i), text);
                if (t != null) {
                    return t;
                }
            }
        }
        return null;
    }

    @Test
    public void opensAudioBookWithItsMediaPages() throws Exception {
        Audio_Book book = openBook(openHub("EPAPER"), "Sách nói: Quê hương");
        System.out.println(AppRun.texts(book.getWindow().getDecorView()));
        assertEquals(4, rows(book).getAdapter().getItemCount());
        assertEquals(View.GONE, book.findViewById(R.id.cvImagePage).getVisibility());
    }
}
