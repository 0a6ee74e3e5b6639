/*
 * Drives the SplassScreen activity under Robolectric with different intent extras and checks what
 * it hands on: the app model, the first page of books, the cached ads provider and the saved push
 * token, or a toast and a finished screen when the hub cannot be had. Each test builds the splash
 * with an intent, then idles the looper until MainActivity's intent shows up among started
 * activities, through started and splashToMain. Config.APP_CODE and the web service URLs are
 * static fields shared by all tests, so setUp sets them again, and the failure test repeats
 * AppRun.servers() between cases and in a finally block.
 */
package calrivo.hungkimminhcorp;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import calrivo.hungkimminhcorp.Config.Config;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_Service_HubApp;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SplassScreenTest {

    /**
     * Runs before each test. Config.APP_CODE is set back to EPAPER because tests here change it,
     * either directly (NOIBO) or through the splash, which writes the code it loaded (VIDEOHUB).
     * The splash falls back to it when the intent carries no code.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        Config.APP_CODE = "EPAPER";
    }

    /** Idles until an activity of this class has been started (from any screen) and returns its intent. */
    public static Intent started(final Class<?> cls) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the lambda store the match, since a lambda may only capture
        // effectively final locals.
        final Intent[] found = new Intent[1];
        AppRun.idleUntil(cls.getSimpleName(), () -> {
            // Drains the queue of started activities on each poll. Intents for other classes are
            // consumed and dropped, so a later call cannot see them. The condition turns true at
            // the first intent whose component has exactly cls's full class name.
            for (Intent i; (i = Shadows.shadowOf(app).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        // found[0] is set just before the condition returns true, so it holds the matching intent
        // once idleUntil returns.
        return found[0];
    }

    /** Runs the splash with this intent until it opens MainActivity; returns MainActivity's intent. */
    public static Intent splashToMain(Intent intent) throws Exception {
        // setup() takes the splash from create through resume and visible. started() then idles
        // until MainActivity's intent appears, skipping anything else launched on the way.
        Robolectric.buildActivity(SplassScreen.class, intent).setup();
        return started(MainActivity.class);
    }

    /**
     * An explicit intent for the splash with no extras; tests add APP_CODE or APP_INFO to it.
     */
    private static Intent splash() {
        return new Intent(RuntimeEnvironment.getApplication(), SplassScreen.class);
    }

    /**
     * The extra comes back as Serializable, hence the unchecked cast. The result is null when
     * MainActivity.ARR_BOOK is absent.
     */
    @SuppressWarnings("unchecked")
    private static ArrayList<BookModel> books(Intent main) {
        return (ArrayList<BookModel>) main.getSerializableExtra(MainActivity.ARR_BOOK);
    }

    /**
     * APP_CODE VIDEOHUB: the splash copies the code into Config.APP_CODE and passes a non-empty
     * book list. It caches its ads provider under Cache.OBJECT_ADSMOB and saves a device token in
     * the app's preferences.
     */
    @Test
    public void hubCodeExtraLoadsHubBooksAdsAndToken() throws Exception {
        // VIDEOHUB: ads provider 2, whose interstitial cannot load here; the splash goes on.
        Intent main = splashToMain(splash().putExtra("APP_CODE", "VIDEOHUB"));
        AppModel app = (AppModel) main.getSerializableExtra(MainActivity.APP_MODEL);
        assertEquals("VIDEOHUB", app.getAppCode());
        assertEquals("VIDEOHUB", Config.APP_CODE);
        assertFalse(books(main).isEmpty());
        Application context = RuntimeEnvironment.getApplication();
        AdsProviderModel ads = (AdsProviderModel) Utilities.loadListFromFile(context, Cache.OBJECT_ADSMOB);
        assertEquals(2, ads.getProviderId());
        // The token may arrive after MainActivity's intent, so this idles again instead of
        // asserting at once; the empty default means "not saved yet".
        AppRun.idleUntil("push token", () -> !context.getSharedPreferences(context.getString(R.string.preferences),
                Context.MODE_PRIVATE).getString("SNS_TOKEN_DEVICE", "").isEmpty());
    }

    /**
     * An APP_INFO model with only its code set is fetched again by that code. The name and the
     * first book (id 210) come from the service, and this hub leaves no ads provider cached, so
     * loadListFromFile returns null.
     */
    @Test
    public void savedHubWithoutMenusIsLoadedAgainByItsCode() throws Exception {
        AppModel saved = new AppModel();
        saved.setAppCode("SACHHAY");
        Intent main = splashToMain(splash().putExtra(SplassScreen.APP_INFO, saved));
        AppModel app = (AppModel) main.getSerializableExtra(MainActivity.APP_MODEL);
        assertEquals("Sách Hay Mỗi Ngày", app.getAppName());
        assertEquals(210, books(main).get(0).getBookId());
        assertNull(Utilities.loadListFromFile(RuntimeEnvironment.getApplication(), Cache.OBJECT_ADSMOB));

        // A saved hub whose code the service no longer knows: a message, and the screen ends.
        saved.setAppCode("DAXOA");
        // A second splash in the same test. Nothing here calls finish(); the screen ends on its
        // own, and the latest toast must be the not-found message.
        SplassScreen gone = Robolectric.buildActivity(SplassScreen.class, splash().putExtra(SplassScreen.APP_INFO, saved)).setup().get();
        AppRun.idleUntil("not found", gone::isFinishing);
        assertEquals(gone.getString(R.string.not_found_app_model), ShadowToast.getTextOfLatestToast());
    }

    /** Runs the splash until it opens MainActivity; how many more times it does so in the next half second. */
    private static int moreMainStarts(Intent intent) throws Exception {
        // Consumes MainActivity's first start, so any MainActivity intent still queued after the
        // 500 ms counts as an extra one.
        splashToMain(intent);
        AppRun.idleFor(500);
        int more = 0;
        for (Intent i; (i = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            // Only MainActivity starts are counted; other started activities are drained and
            // ignored.
            more += i.getComponent().getClassName().equals(MainActivity.class.getName()) ? 1 : 0;
        }
        return more;
    }

    @Test
    public void failedRequestEndsTheScreenOnceOrGoesOnOnce() throws Exception {
        // Taken from a good run, so this hub carries menus. Passing it as APP_INFO later lets the
        // books case skip the hub request.
        AppModel hub = (AppModel) splashToMain(splash().putExtra("APP_CODE", "EPAPER")).getSerializableExtra(MainActivity.APP_MODEL);
        try {
            // Two bad URLs, one unreachable and one answering with an error status, each tried
            // against the hub request, then the first books, then the ads.
            for (String bad : new String[]{AppRun.unreachableUrl(), AppRun.errorStatusUrl()}) {
                // The hub request: its message once, and the screen ends.
                WebServicesRetrofix.URL = bad;
                // The count is read before the splash is built, so exactly one new toast per bad
                // URL can be checked.
                int toasts = ShadowToast.shownToastCount();
                SplassScreen gone = Robolectric.buildActivity(SplassScreen.class, splash().putExtra("APP_CODE", "EPAPER")).setup().get();
                // A fixed wait instead of idleUntil, so that a second toast or a late extra start
                // within the window is also counted.
                AppRun.idleFor(500);
                assertTrue(gone.isFinishing());
                assertEquals(toasts + 1, ShadowToast.shownToastCount());
                // The first books (a saved hub with menus asks for no hub): on to MainActivity once.
                assertEquals(0, moreMainStarts(splash().putExtra(SplassScreen.APP_INFO, hub)));
                // The ads.
                AppRun.servers();
                // After servers(), only URL_SOLOMOADS is overwritten. The splash must still reach
                // MainActivity exactly once while the ads request fails.
                WebServicesRetrofix.URL_SOLOMOADS = bad;
                assertEquals(0, moreMainStarts(splash().putExtra("APP_CODE", "EPAPER")));
                // Called again before the next bad URL is written into WebServicesRetrofix.URL on
                // the next loop pass.
                AppRun.servers();
            }
        } finally {
            // Also runs when an assertion throws mid-loop, so the next test does not start with a
            // bad URL left in the static fields.
            AppRun.servers();
        }
    }

    @Test
    public void noExtrasOpensConfigHub() throws Exception {
        // With no extras at all, the splash takes its code from Config.APP_CODE.
        Config.APP_CODE = "NOIBO";
        Intent main = splashToMain(splash());
        assertEquals("NOIBO", ((AppModel) main.getSerializableExtra(MainActivity.APP_MODEL)).getAppCode());
        // A first page as long as MainActivity's, which pages on only after a full one.
        assertEquals(MainActivity.ITEM_COUNT, books(main).size());
    }

    /**
     * A RunningServiceInfo for Media_Player_Service_HubApp makes ActivityManager report the player
     * as running. With it, the AUDIOBOOK splash leaves Cache.APP_DESTROY empty in the MyFileRef
     * preferences.
     */
    @Test
    public void aBookStillPlayingIsNotMarkedGone() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        ActivityManager.RunningServiceInfo player = new ActivityManager.RunningServiceInfo();
        player.service = new ComponentName(context, Media_Player_Service_HubApp.class);
        Shadows.shadowOf(context.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(player));
        splashToMain(splash().putExtra("APP_CODE", "AUDIOBOOK"));
        assertEquals("", context.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getString(Cache.APP_DESTROY, ""));
    }

    @Test
    public void epubAsLowestMenuSkipsBookList() throws Exception {
        // For EBOOK the book list extra must be present but empty, not missing.
        Intent main = splashToMain(splash().putExtra("APP_CODE", "EBOOK"));
        assertNotNull(books(main));
        assertTrue(books(main).isEmpty());
    }

    /**
     * An empty APP_CODE is rejected within setup(). The activity is already finishing and the
     * toast already shown without any idling.
     */
    @Test
    public void emptyHubCodeExtraCloses() throws Exception {
        SplassScreen activity = Robolectric.buildActivity(SplassScreen.class, splash().putExtra("APP_CODE", "")).setup().get();
        assertTrue(activity.isFinishing());
        assertEquals(activity.getString(R.string.app_code_not_found), ShadowToast.getTextOfLatestToast());
    }
}
