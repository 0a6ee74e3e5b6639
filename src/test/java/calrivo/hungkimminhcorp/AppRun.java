package calrivo.hungkimminhcorp;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import standin.BookServer;

/** Runs the app against the stand-in servers: starts them once and idles the main looper while work is on the way. */
public final class AppRun {

    private static BookServer bookServer;

    private AppRun() {
    }

    /**
     * Starts the book service stand-in (once) and points the app's two service addresses at it, and the
     * JVM's HTTP proxy too (YouTube's oEmbed titles; 127.0.0.1 stays direct by the default http.nonProxyHosts).
     */
    public static BookServer servers() throws IOException {
        if (bookServer == null) {
            bookServer = BookServer.start();
        }
        WebServicesRetrofix.URL = bookServer.url();
        WebServicesRetrofix.URL_SOLOMOADS = bookServer.url();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(bookServer.port()));
        return bookServer;
    }

    /** Idles the main looper between short sleeps until the condition holds; fails after the timeout. */
    public static void idleUntil(String what, Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    /** Idles the main looper for a while, for work that shows nothing to wait on. */
    public static void idleFor(long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The texts of the shown TextViews under a view, in layout order. */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
