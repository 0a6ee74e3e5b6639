/*
 * Runs EpubViewerActivity under Robolectric with a BookModel passed as the "BOOK_MODEL" extra, its
 * file URL built on AppRun.servers().url(). One test opens an epub and waits until the WebView
 * shows the first chapter. It then checks that Previous starts disabled, and that Next moves to
 * chapter two and enables Previous. The other test opens an image and expects a visible message,
 * an empty WebView, a disabled Next button and an activity that has not finished.
 */
package calrivo.hungkimminhcorp.epub;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.AppRun;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EpubViewerActivityTest {

    /**
     * setup() takes the activity through create, start and resume before it is returned, so the
     * viewer has begun loading the book by the time a test reads its views.
     */
    private EpubViewerActivity open(String epubUrl) {
        BookModel book = new BookModel(204, "Truyện ngắn: Mùa lúa chín", "", "", 4, 1.5, "4", epubUrl);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EpubViewerActivity.class).putExtra("BOOK_MODEL", book);
        return Robolectric.buildActivity(EpubViewerActivity.class, intent).setup().get();
    }

    private static String shown(EpubViewerActivity a) {
        // Sees only content passed to loadDataWithBaseURL. When nothing has been loaded that way,
        // the result is "", which the unreadable-file test relies on.
        ShadowWebView.LoadDataWithBaseURL data = Shadows.shadowOf((WebView) a.findViewById(R.id.webViewEpub)).getLastLoadDataWithBaseURL();
        return data == null ? "" : data.data;
    }

    @Test
    public void servedBookShowsFirstChapterAndNextMovesOn() throws Exception {
        final EpubViewerActivity a = open(AppRun.servers().url() + "/epub/truyen-ngan.epub");
        assertTrue(AppRun.texts(a.getWindow().getDecorView()).contains("Truyện ngắn: Mùa lúa chín"));
        // Polls instead of asserting at once, since the chapter need not be shown yet when setup()
        // returns.
        AppRun.idleUntil("first chapter", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown(a).contains("Chương 1");
            }
        });
        assertFalse(a.findViewById(R.id.btnPreviousEpub).isEnabled());
        a.findViewById(R.id.btnNextEpub).performClick();
        // No wait here: the click is expected to replace the WebView content before performClick
        // returns.
        assertTrue(shown(a).contains("Chương 2"));
        assertTrue(a.findViewById(R.id.btnPreviousEpub).isEnabled());
    }

    @Test
    public void unreadableFileShowsMessage() throws Exception {
        // A PNG, not a zip.
        final EpubViewerActivity a = open(AppRun.servers().url() + "/img/bia-204.png");
        AppRun.idleUntil("message", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.findViewById(R.id.txtMessageEpub).getVisibility() == View.VISIBLE;
            }
        });
        // A file that cannot be read must leave the viewer open with its message, not close it.
        assertFalse(a.isFinishing());
        assertFalse(a.findViewById(R.id.btnNextEpub).isEnabled());
        assertEquals("", shown(a));
    }
}
