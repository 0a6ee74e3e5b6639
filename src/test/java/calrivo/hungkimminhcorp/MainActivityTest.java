/*
 * Tests the main screen end to end under Robolectric. Each test calls open, which runs
 * SplassScreen against the local book service, waits for the intent it starts, and builds
 * MainActivity from that intent into the shared main and controller fields. rows and titles
 * rebuild the grid by creating and binding one holder per adapter position, so assertions see
 * every item without scrolling. clickMenu, pullToRefresh and pressBack act as a user would, and
 * AppRun's idle loops let background answers reach the main looper. setUp resets the service
 * addresses before each test, and tearDown cancels the ad timer of the last screen.
 */
package calrivo.hungkimminhcorp;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TimerTask;

import calrivo.hungkimminhcorp.Blog.BlogActivity;
import calrivo.hungkimminhcorp.Gioi_thieu.Gioi_thieu;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.MediaPlayer.Audio_Book;
import calrivo.hungkimminhcorp.MediaPlayer.List_Youtube;
import calrivo.hungkimminhcorp.MediaPlayer.Media_Player_HubApp;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Social.SocialWebView;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
import calrivo.hungkimminhcorp.Widget.AutoScrollViewPager;
import calrivo.hungkimminhcorp.chat_function.amazon.NotifyClass;
import calrivo.hungkimminhcorp.chat_function.login.MH02_Login_Activity;
import calrivo.hungkimminhcorp.epub.EpubViewerActivity;
import calrivo.hungkimminhcorp.lien_he.LienHeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, opened as the app does: SplassScreen loads a hub from the stand-in service and starts it. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The EPAPER hub's first-menu titles in grid order; several tests compare whole lists against
     * it, so the order matters.
     */
    private static final List<String> EPAPER_BOOKS = Arrays.asList("Bản tin sáng", "Sách nói: Quê hương",
            "Video: Phóng sự Hạ Long", "Truyện ngắn: Mùa lúa chín", "Ảnh: Phố cổ Hội An");

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity main;
    /**
     * Kept so a test can drive the activity through pause, stop and destroy.
     */
    private ActivityController<MainActivity> controller;

    /**
     * servers() can be called again: it reuses the running service and resets both addresses,
     * which some tests point elsewhere. The click counter is zeroed because the interstitial test
     * counts from zero.
     */
    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        Cache.mCountClickItem = 0;
        // The screen sizes the launcher (RandomCode) stores for the grid.
        app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).edit().putInt(Cache.WIDTH_HINH, 320)
                .putInt(Cache.HEIGHT_HINH, 480).putFloat(Cache.INCH, 4f).commit();
    }

    /**
     * Only the timer of the last opened screen is reachable here; a test that opens twice cancels
     * the earlier one itself.
     */
    @After
    public void tearDown() {
        if (main != null && main.timer != null) {
            main.timer.cancel();
        }
    }

    /** SplassScreen opened with the hub code, then MainActivity built from the intent it starts. */
    private MainActivity open(String code) throws Exception {
        return open(new Intent(app, SplassScreen.class).putExtra("APP_CODE", code));
    }

    /**
     * The code is read only for the wait's message. getNextStartedActivity consumes the splash's
     * intent before it is handed to MainActivity, and the 200 ms idle lets the screen's first
     * requests answer. Each call replaces main and controller.
     */
    private MainActivity open(Intent start) throws Exception {
        String code = start.getStringExtra("APP_CODE");
        final ShadowActivity splash = shadowOf(Robolectric.buildActivity(SplassScreen.class, start).setup().get());
        AppRun.idleUntil("splash of " + code, () -> splash.peekNextStartedActivity() != null);
        controller = Robolectric.buildActivity(MainActivity.class, splash.getNextStartedActivity()).setup();
        main = controller.get();
        AppRun.idleFor(200);
        return main;
    }

    /** Each row of the grid, bound as the list binds it. */
    private List<RecyclerView.ViewHolder> rows() {
        RecyclerView rv = main.mRecyclerViewGridView;
        RecyclerView.Adapter adapter = rv.getAdapter();
        List<RecyclerView.ViewHolder> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Holders are created and bound straight from the adapter rather than taken from the
            // laid-out list, so rows off screen are included. In the EPAPER grid, row 0 is the
            // banner header.
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            rows.add(holder);
        }
        return rows;
    }

    private List<String> titles() {
        List<String> titles = new ArrayList<>();
        for (RecyclerView.ViewHolder row : rows()) {
            TextView title = (TextView) row.itemView.findViewById(R.id.txtTileBook);
            // Rows without a title view, the banner header among them, are skipped, so the list
            // holds only book titles.
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /**
     * Finds the drawer row whose visible texts include the name and clicks its relaItem5 view. An
     * unknown name fails the test instead of silently doing nothing.
     */
    private void clickMenu(String name) {
        ViewGroup menus = main.relaItemCategory;
        for (int i = 0; i < menus.getChildCount(); i++) {
            if (AppRun.texts(menus.getChildAt(i)).contains(name)) {
                menus.getChildAt(i).findViewById(R.id.relaItem5).performClick();
                return;
            }
        }
        throw new AssertionError("no menu " + name);
    }

    /**
     * Waits up to AppRun's timeout for a started activity, then consumes that intent so the next
     * wait sees only a newer one.
     */
    private Intent waitStarted() throws Exception {
        final ShadowActivity shadow = shadowOf(main);
        AppRun.idleUntil("a started screen", () -> shadow.peekNextStartedActivity() != null);
        return shadow.getNextStartedActivity();
    }

    /**
     * Jumps to the last position and then drags far past it, idling after each step so that a page
     * requested at the end of the list can arrive.
     */
    private void scrollToEnd() throws Exception {
        RecyclerView rv = main.mRecyclerViewGridView;
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        AppRun.idleFor(100);
        rv.scrollBy(0, 100000);
        AppRun.idleFor(300);
    }

    /**
     * Clears the active network that the app's connectivity check reads.
     */
    private void offline() {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
    }

    /** A pull on the grid, as SwipeRefreshLayout reports it. */
    private void pullToRefresh() throws Exception {
        // The private mListener is read by reflection and called as a pull gesture would call it;
        // setRefreshing alone does not notify the listener.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(main.swipeRefreshLayout)).onRefresh();
        AppRun.idleFor(300);
    }

    /**
     * Reads the newest dialog; it throws NullPointerException if no dialog has been shown.
     */
    private List<String> dialogTexts() {
        return AppRun.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
    }

    /**
     * Sends a full press, key down then key up, as a real back press delivers it.
     */
    private void pressBack() {
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Checks the first menu's title, its five books, a two-column grid and a three-page banner
     * header.
     */
    @Test
    public void gridShowsFirstMenuBooksUnderItsBanners() throws Exception {
        open("EPAPER");
        assertEquals("Tin nổi bật", main.txtTitle.getText().toString());
        assertEquals(EPAPER_BOOKS, titles());
        assertEquals(2, main.mLayoutManager.getSpanCount());
        View header = rows().get(0).itemView;
        assertEquals(3, ((AutoScrollViewPager) header.findViewById(R.id.pager)).getAdapter().getCount());
        // The service's version (1) is not above the app's versionCode: no update notice.
        assertNull(ShadowDialog.getLatestDialog());
        // After a page of another kind, a pull rebuilds the grid under the same banners.
        clickMenu("Facebook");
        RecyclerView.Adapter before = main.mAdapter;
        pullToRefresh();
        // The wait compares adapter references, so a pull that kept the old adapter would time
        // out; afterwards the new header must still carry all three banners.
        AppRun.idleUntil("reload", () -> main.mAdapter != before);
        assertEquals(3, ((AutoScrollViewPager) rows().get(0).itemView.findViewById(R.id.pager)).getAdapter().getCount());
    }

    /**
     * Menu "Báo hằng ngày" returns 64 books over two pages. Scrolling to the end twice must
     * neither fetch a further page nor repeat one.
     */
    @Test
    public void scrollingPagesWithTheLastBookIndexAndStopsAfterTheLastPage() throws Exception {
        open("EPAPER");
        clickMenu("Báo hằng ngày");
        // The first page (ITEM_COUNT books), then the rest after LastIndex 50.
        AppRun.idleUntil("two pages", () -> main.arrBook.size() == 64);
        assertEquals("Báo hằng ngày", main.txtTitle.getText().toString());
        scrollToEnd();
        scrollToEnd();
        assertPagesInOrder();
        // A pull reloads from the first page into a new grid (not added to the old list).
        RecyclerView.Adapter before = main.mAdapter;
        pullToRefresh();
        AppRun.idleUntil("reload", () -> main.mAdapter != before && main.arrBook.size() == 64);
        assertPagesInOrder();
    }

    /**
     * Titles must run "Báo hằng ngày số 1" to "số 64" with no gap or repeat. A page appended
     * twice, or placed ahead of the first, fails here.
     */
    private void assertPagesInOrder() {
        List<String> titles = titles();
        assertEquals(64, titles.size());
        for (int n = 1; n <= 64; n++) {
            assertEquals("Báo hằng ngày số " + n, titles.get(n - 1));
        }
    }

    /**
     * Records the last insert notified by the adapter. A notifyDataSetChanged would leave both
     * values 0, and an insert after the footer would report 7 or more.
     */
    @Test
    public void addedBooksAreInsertedBeforeTheFooter() throws Exception {
        open("EPAPER");
        final int[] inserted = new int[2];
        main.mAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                inserted[0] = positionStart;
                inserted[1] = itemCount;
            }
        });
        // Banner row, five books, footer at 6: two more books take rows 6 and 7.
        main.mAdapter.addAll(new ArrayList<>(Arrays.asList(new BookModel(901, "Sách mới 1", "", "", 1, 1.4, "6", ""),
                new BookModel(902, "Sách mới 2", "", "", 1, 1.4, "7", ""))),
                main.appModel.getMenus().get(0).getBanners(), main.mLayoutManager);
        assertEquals(6, inserted[0]);
        assertEquals(2, inserted[1]);
    }

    /**
     * The first open only supplies an AppModel to pass as APP_INFO. Its timer is cancelled here
     * because the second open replaces main, and tearDown reaches only the last screen. The splash
     * then runs against an unreachable address, and servers() in finally restores it before the
     * menu click, so that menu's first page loads.
     */
    @Test
    public void aFullCategoryOpensAfterTheSplashCouldNotLoadTheFirstBooks() throws Exception {
        AppModel hub = open("EPAPER").appModel;
        main.timer.cancel();
        // The splash's first book request fails: it goes on to a main screen with no books and no grid yet.
        WebServicesRetrofix.URL = AppRun.unreachableUrl();
        try {
            open(new Intent(app, SplassScreen.class).putExtra(SplassScreen.APP_INFO, hub));
        } finally {
            AppRun.servers();
        }
        clickMenu("Báo hằng ngày");
        AppRun.idleUntil("its first page", () -> main.arrBook.size() >= MainActivity.ITEM_COUNT);
        assertEquals("Báo hằng ngày số 1", titles().get(0));
    }

    /**
     * Back from a second menu reloads the first menu instead of leaving. With the drawer open,
     * back only closes it; with the drawer closed on the first menu, back finishes. The drawer
     * opens and closes without animation.
     */
    @Test
    public void backFromAnotherMenuReturnsToTheFirstThenEnds() throws Exception {
        open("EPAPER");
        clickMenu("Báo hằng ngày");
        AppRun.idleUntil("other menu", () -> main.arrBook.size() == 64);
        pressBack();
        AppRun.idleUntil("first menu", () -> main.arrBook.size() == EPAPER_BOOKS.size());
        assertEquals(EPAPER_BOOKS, titles());
        assertEquals("Tin nổi bật", main.txtTitle.getText().toString());
        assertFalse(main.isFinishing());
        main.drawerLayout.openDrawer(Gravity.LEFT, false);
        pressBack(); // closes the drawer (its slide is not drawn here, so it is ended by hand)
        assertFalse(main.isFinishing());
        main.drawerLayout.closeDrawer(Gravity.LEFT, false);
        pressBack();
        assertTrue(main.isFinishing());
    }

    /**
     * In SACHHAY, "Sắp phát hành" has no books and its notice is a dialog. setRefreshing(true)
     * before the pull stands for the spinner a gesture would show, so the check is that the empty
     * answer turns it off. Offline, the reconnect text appears in the main window rather than in a
     * dialog.
     */
    @Test
    public void emptyCategoryShowsNoPublicationsAndOfflineRefreshOffersReconnect() throws Exception {
        open("SACHHAY");
        // This hub has no ad provider: the ad slot is hidden.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.relaAdmod).getVisibility());
        clickMenu("Sắp phát hành");
        AppRun.idleUntil("notice", () -> ShadowDialog.getLatestDialog() != null);
        assertTrue(dialogTexts().contains(app.getString(R.string.no_publications_category)));
        // A pull that finds it still empty ends its spinner.
        main.swipeRefreshLayout.setRefreshing(true);
        pullToRefresh();
        assertFalse(main.swipeRefreshLayout.isRefreshing());
        offline();
        pullToRefresh();
        assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains(app.getString(R.string.reconnect)));
    }

    /**
     * Repeats the same checks for a refused connection and for an HTTP 500 with an empty body;
     * getAppVersion is also sent to the failing address. finally restores the working addresses
     * for later tests.
     */
    @Test
    public void failedRequestEndsItsWaitAndTellsOfIt() throws Exception {
        open("EPAPER");
        try {
            for (String bad : new String[]{AppRun.unreachableUrl(), AppRun.errorStatusUrl()}) {
                WebServicesRetrofix.URL = bad;
                main.getAppVersion();
                // A pull: its spinner ends and the reconnect notice shows.
                main.swipeRefreshLayout.setRefreshing(true);
                pullToRefresh();
                AppRun.idleUntil("the pull ends", () -> !main.swipeRefreshLayout.isRefreshing());
                assertTrue(AppRun.texts(main.getWindow().getDecorView()).contains(app.getString(R.string.reconnect)));
                // A book menu: its wait ends with the no-connection notice.
                clickMenu("Truyện ngắn");
                // The dialog is taken straight after the click, before any idling, so the wait
                // checks that this wait dialog closes.
                Dialog wait = ShadowDialog.getLatestDialog();
                AppRun.idleUntil("the book wait ends", () -> !wait.isShowing());
                assertTrue(dialogTexts().contains(app.getString(R.string.internet_not_connected)));
            }
        } finally {
            AppRun.servers();
        }
    }

    /**
     * Matching ignores case and Vietnamese marks on both sides: "HOI AN" finds "Hội An" and "quê
     * huong" finds "Quê hương". Collapsing the search restores the full list in order.
     */
    @Test
    public void searchFiltersByTitleIgnoringCaseAndDiacritics() throws Exception {
        open("EPAPER");
        AppRun.idleUntil("search", () -> main.searchView != null);
        main.menuItemSearch.expandActionView();
        main.searchView.setQuery("HOI AN", false);
        assertEquals(Arrays.asList("Ảnh: Phố cổ Hội An"), titles());
        main.searchView.setQuery("quê huong", false);
        assertEquals(Arrays.asList("Sách nói: Quê hương"), titles());
        main.menuItemSearch.collapseActionView();
        assertEquals(EPAPER_BOOKS, titles());
        // đ is searched as d.
        open("NAUAN");
        AppRun.idleUntil("search", () -> main.searchView != null);
        main.menuItemSearch.expandActionView();
        main.searchView.setQuery("dem khuya", false);
        assertEquals(Arrays.asList("Kể chuyện đêm khuya"), titles());
    }

    /**
     * The drawer shows the hub's ten menus in order, child 2 shows its separator, and child 7
     * (Facebook) carries the Facebook icon. The book menu opens its book in the EPUB viewer, and
     * each other kind must start its own screen.
     */
    @Test
    public void drawerListsTheHubMenusAndOpensEachKind() throws Exception {
        open("EPAPER");
        assertEquals(Arrays.asList("Tin nổi bật", "Báo hằng ngày", "Truyện ngắn", "Góc bạn đọc", "Trò chuyện", "Danh bạ",
                "Facebook", "Kênh Youtube", "Giới thiệu", "Bản đồ"), AppRun.texts(main.relaItemCategory));
        assertEquals(View.VISIBLE, main.relaItemCategory.getChildAt(2).findViewById(R.id.vSeparator).getVisibility());
        ImageView facebook = (ImageView) main.relaItemCategory.getChildAt(7).findViewById(R.id.imag5);
        assertEquals(R.drawable.ic_facebook, shadowOf(facebook.getDrawable()).getCreatedFromResId());

        clickMenu("Truyện ngắn");
        Intent book = waitStarted();
        assertEquals(EpubViewerActivity.class.getName(), book.getComponent().getClassName());
        assertEquals(204, ((BookModel) book.getSerializableExtra("BOOK_MODEL")).getBookId());
        // Each row holds the menu name, the expected screen class, the extra key and the expected
        // value as text. Values are compared through String.valueOf, so int and boolean extras
        // match too.
        String[][] opens = {
                {"Góc bạn đọc", BlogActivity.class.getName(), BlogActivity.PROJECT_ID, "7"},
                {"Trò chuyện", MH02_Login_Activity.class.getName(), "GO_TO_CHAT", "true"},
                {"Danh bạ", MH02_Login_Activity.class.getName(), "GO_TO_CONTACT", "true"},
                {"Facebook", SocialWebView.class.getName(), SocialWebView.URL_SOCIAL, "https://example.org/facebook/epaper"},
                {"Giới thiệu", Gioi_thieu.class.getName(), Gioi_thieu.WEB_VIEW, "https://example.org/gioi-thieu/epaper"},
                {"Bản đồ", LienHeActivity.class.getName(), LienHeActivity.TITLE, "Bản đồ"}};
        for (String[] open : opens) {
            clickMenu(open[0]);
            Intent started = waitStarted();
            assertEquals(open[0], open[1], started.getComponent().getClassName());
            assertEquals(open[0], open[3], String.valueOf(started.getExtras().get(open[2])));
        }
    }

    /**
     * The same Intent is reused, and the second putExtra replaces NOTIFY_CLASS. Target type 3 with
     * target "12" must open "Báo hằng ngày" and load its 64 books. Type 4 with book 999, which the
     * hub lacks, must still close the wait dialog.
     */
    @Test
    public void pushOpensItsBookMenuOrEndsTheWaitForAnUnknownBook() throws Exception {
        Intent start = new Intent(app, SplassScreen.class).putExtra("APP_CODE", "EPAPER");
        open(start.putExtra("NOTIFY_CLASS", new Gson().fromJson("{TargetType: 3, Target: '12'}", NotifyClass.class)));
        assertEquals("Báo hằng ngày", main.txtTitle.getText().toString());
        AppRun.idleUntil("its books", () -> main.arrBook.size() == 64);

        open(start.putExtra("NOTIFY_CLASS", new Gson().fromJson("{TargetType: 4, Target: '999'}", NotifyClass.class)));
        AppRun.idleUntil("the wait ends", () -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * A stored version of 2 is above the app's versionCode, so this start shows the notice. The
     * update card opens this package's store page and the close icon finishes the screen.
     * Afterwards the stored version is the one this start's request returned.
     */
    @Test
    public void newerVersionFromTheServiceShowsTheUpdateNoticeOnTheNextStart() throws Exception {
        // Stored by GetAppVersion on an earlier start.
        app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).edit().putInt(Cache.APP_VERSION, 2).commit();
        open("EPAPER");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The hub's MenuTextColor is the label's text colour, not a background hiding it.
        assertNull(dialog.findViewById(R.id.txtCapNhat).getBackground());
        dialog.findViewById(R.id.card_view_update).performClick();
        assertEquals("https://play.google.com/store/apps/details?id=" + app.getPackageName(),
                shadowOf(main).getNextStartedActivity().getDataString());
        // This start's answer (version 1) is kept for the next start.
        assertEquals(1, app.getSharedPreferences("MyFileRef", Context.MODE_PRIVATE).getInt(Cache.APP_VERSION, 0));
        dialog.findViewById(R.id.imgDelete).performClick();
        assertTrue(main.isFinishing());
    }

    /**
     * Provider 1 on EPAPER shows the hub's own image ad with no AdMob view, and a click opens the
     * ad's link. After destroy, scheduling on the timer must throw IllegalStateException, which
     * shows the screen cancelled it. VIDEOHUB places AdMob instead. Two cover clicks move the
     * counter from 1 back to 0, and each click starts List_Youtube; the two intents are taken in
     * order.
     */
    @Test
    public void adProviderOneRotatesOwnAdsTwoPlacesAdMobAndAsksTheInterstitialEverySecondBook() throws Exception {
        open("EPAPER");
        AppRun.idleUntil("own image ad", () -> main.imageAdsMob != null && main.imageAdsMob.hasOnClickListeners());
        assertNull(main.mAdView);
        main.imageAdsMob.performClick();
        assertEquals("https://example.org/quang-cao/1", shadowOf(main).getNextStartedActivity().getDataString());
        // The rotation ends with the screen.
        controller.pause().stop().destroy();
        try {
            main.timer.schedule(new TimerTask() {
                @Override
                public void run() {
                }
            }, 0);
            fail("the ad timer still runs");
        } catch (IllegalStateException cancelled) {
            // a cancelled Timer takes no more tasks
        }

        open("VIDEOHUB");
        assertEquals(View.VISIBLE, main.findViewById(R.id.relaAdmod).getVisibility());
        assertNotNull(main.mAdView);
        assertNull(main.imageAdsMob);
        View cover = rows().get(1).itemView.findViewById(R.id.imageItem);
        cover.performClick();
        assertEquals(1, Cache.mCountClickItem);
        cover.performClick();
        assertEquals(0, Cache.mCountClickItem);
        AppRun.idleFor(100);
        assertEquals(List_Youtube.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(List_Youtube.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Share must start a chooser that wraps ACTION_SEND, and rate opens a link ending in this
     * package id. The shortcut is the latest broadcast and must start SplassScreen with this hub's
     * code. Going back to code entry finishes the screen and removes the cached ads config.
     */
    @Test
    public void drawerSharesRatesMakesAShortcutAndReturnsToCodeEntry() throws Exception {
        open("EPAPER");
        ShadowActivity shadow = shadowOf(main);
        main.findViewById(R.id.relaItem6).performClick();
        Intent share = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertEquals(Intent.ACTION_SEND, ((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        main.findViewById(R.id.relaItem8).performClick();
        assertTrue(shadow.getNextStartedActivity().getDataString().endsWith("id=" + app.getPackageName()));

        main.findViewById(R.id.relaItemShortcut).performClick();
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        Intent shortcut = sent.get(sent.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
        Intent target = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(SplassScreen.class.getName(), target.getComponent().getClassName());
        assertEquals("EPAPER", target.getStringExtra("APP_CODE"));
        assertEquals(app.getString(R.string.create_shortcut_success), ShadowToast.getTextOfLatestToast());

        main.findViewById(R.id.relaItemNhapMa).performClick();
        AppRun.idleUntil("back to the code entry", main::isFinishing);
        assertNull(Utilities.loadListFromFile(app, Cache.OBJECT_ADSMOB));
    }

    /**
     * Rows 1 to 4 hold the first four books, each opening a different screen. Each cover must
     * start its screen with the book under that screen's own extra key. Offline, a cover starts
     * nothing and the no-connection dialog shows instead.
     */
    @Test
    public void tappingACoverOpensTheScreenOfItsViewTypeOrTellsOfNoConnection() throws Exception {
        open("EPAPER");
        List<RecyclerView.ViewHolder> rows = rows();
        // Each pair gives the expected screen and the extra key it reads the book from; the key is
        // "bookModel" or "BOOK_MODEL" depending on the screen.
        Object[][] screens = {{Media_Player_HubApp.class, "bookModel"}, {Audio_Book.class, "bookModel"},
                {List_Youtube.class, "bookModel"}, {EpubViewerActivity.class, "BOOK_MODEL"}};
        for (int i = 0; i < screens.length; i++) {
            rows.get(i + 1).itemView.findViewById(R.id.imageItem).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) screens[i][0]).getName(), started.getComponent().getClassName());
            assertEquals(EPAPER_BOOKS.get(i), ((BookModel) started.getSerializableExtra((String) screens[i][1])).getBookTitle());
        }
        offline();
        rows.get(1).itemView.findViewById(R.id.imageItem).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(dialogTexts().contains(app.getString(R.string.internet_not_connected)));
    }
}
