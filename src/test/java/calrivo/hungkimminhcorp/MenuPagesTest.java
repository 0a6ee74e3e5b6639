/*
 * Robolectric tests for MainActivity's drawer menu entries and for the screens each entry opens.
 * setUp fetches the EPAPER app info with a blocking Retrofit call, parses it into AppModel and
 * builds MainActivity with it and an empty book list. openMenu taps the drawer row whose label
 * matches and returns the started intent. Each test builds the target activity from that intent,
 * and loaded reads the last URL its WebView shadow recorded.
 */
package calrivo.hungkimminhcorp;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.Blog.BlogActivity;
import calrivo.hungkimminhcorp.Gioi_thieu.Gioi_thieu;
import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Setting.Setting;
import calrivo.hungkimminhcorp.Social.SocialWebView;
import calrivo.hungkimminhcorp.lien_he.LienHeActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The menu pages, each opened from the drawer of the EPAPER hub's main screen. */
@RunWith(RobolectricTestRunner.class)
public class MenuPagesTest {

    /**
     * The controller is kept, not just the activity, because after a recreate main.get() returns
     * the new instance.
     */
    private ActivityController<MainActivity> main;

    @Before
    public void setUp() throws Exception {
        AppRun.servers();
        WebServicesRetrofix ws = new WebServicesRetrofix(RuntimeEnvironment.getApplication());
        // execute() runs the request on the test thread, so setUp has the app info before
        // MainActivity is built. parse turns the GetAppInfoResult string into a result whose
        // getData is the AppModel.
        AppModel app = (AppModel) ws.parse(ws.initializeRes().getAppInfo("EPAPER", "").execute().body()
                .getGetAppInfoResult(), AppModel.class).getData();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtra(MainActivity.APP_MODEL, app);
        // An empty book list keeps the main screen from needing any books.
        intent.putExtra(MainActivity.ARR_BOOK, new ArrayList<BookModel>());
        main = Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    // Taps the drawer menu of that name and returns what MainActivity started.
    private Intent openMenu(String name) {
        // Every category row is checked. A row whose label equals the name has its relaItem5
        // tapped, and with no match nothing is tapped and the returned intent is null.
        ViewGroup items = (ViewGroup) main.get().findViewById(R.id.relaItemCategory);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (name.equals(((TextView) item.findViewById(R.id.txtCategory)).getText().toString())) {
                item.findViewById(R.id.relaItem5).performClick();
            }
        }
        return shadowOf(main.get()).getNextStartedActivity();
    }

    private static String loaded(android.app.Activity activity, int webViewId) {
        // The WebView shadow records loads without rendering them, so the URL is checked instead
        // of page content.
        return shadowOf((WebView) activity.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void facebookMenuLoadsItsLink() {
        SocialWebView page = Robolectric.buildActivity(SocialWebView.class, openMenu("Facebook")).setup().get();
        assertEquals("https://example.org/facebook/epaper", loaded(page, R.id.webView));
    }

    @Test
    public void articleMenuLoadsItsLink() {
        Gioi_thieu page = Robolectric.buildActivity(Gioi_thieu.class, openMenu("Giới thiệu")).setup().get();
        assertEquals("https://example.org/gioi-thieu/epaper", loaded(page, R.id.webView));
    }

    @Test
    public void mapMenuShowsTitleAndLoadsMap() {
        LienHeActivity page = Robolectric.buildActivity(LienHeActivity.class, openMenu("Bản đồ")).setup().get();
        assertEquals("Bản đồ", ((TextView) page.findViewById(R.id.txtLienHeTitle)).getText().toString());
        assertEquals("https://example.org/ban-do/epaper", loaded(page, R.id.webViewLienHe));
    }

    @Test
    public void blogShowsSectionsWithTheirTasks() throws Exception {
        final BlogActivity blog = Robolectric.buildActivity(BlogActivity.class, openMenu("Góc bạn đọc")).setup().get();
        // The wait ends when the section area lists "Phố cổ mùa thu", one of the blog's entries.
        AppRun.idleUntil("blog tasks", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppRun.texts(blog.findViewById(R.id.lineSection)).contains("Phố cổ mùa thu");
            }
        });
        List<String> texts = AppRun.texts(blog.getWindow().getDecorView());
        assertTrue(texts.contains("Góc bạn đọc"));
        // The toolbar colour must be #C62828, read from its ColorDrawable background.
        assertEquals(Color.parseColor("#C62828"), ((ColorDrawable) blog.findViewById(R.id.toolbar).getBackground()).getColor());
        // The section titles and entries must all be present at once.
        assertTrue(texts.containsAll(Arrays.asList("Thư bạn đọc", "Góp ý về số báo Tết",
                "Kỷ niệm với tờ báo đầu tiên", "Ảnh bạn đọc", "Hỏi nhanh")));
    }

    @Test
    public void leavingSettingsClosesDrawerAndRecreatesMain() {
        MainActivity before = main.get();
        // Settings has its own drawer item, outside the category rows openMenu searches.
        before.findViewById(R.id.relaItemCaiDat).performClick();
        Setting setting = Robolectric.buildActivity(Setting.class, shadowOf(before).getNextStartedActivity()).setup().get();
        ViewGroup toolbar = (ViewGroup) setting.findViewById(R.id.toolbar);
        // The back arrow has no id, so it is found as the toolbar's ImageButton child.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick(); // the back arrow
            }
        }
        // Idling runs the posted finish and recreate before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(setting.isFinishing());
        // The old MainActivity is destroyed and the controller now holds a different one, so
        // leaving Settings recreated the main screen with its drawer closed.
        assertTrue(before.isDestroyed());
        assertNotSame(before, main.get());
        assertFalse(((DrawerLayout) main.get().findViewById(R.id.drawerLayout)).isDrawerOpen(GravityCompat.START));
    }
}
