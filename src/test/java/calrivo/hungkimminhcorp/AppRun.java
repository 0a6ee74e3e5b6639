package calrivo.hungkimminhcorp;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Shadows;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import calrivo.hungkimminhcorp.LibRetrofix.WebServicesRetrofix;
import calrivo.hungkimminhcorp.Model.AdsMob.AdsProviderModel;
import calrivo.hungkimminhcorp.Utils.Cache;
import calrivo.hungkimminhcorp.Utils.Utilities;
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

    /** Caches an ads config of the hub's own ads (provider 1, one image ad), as the splash leaves it. */
    public static void cacheOwnAds(Context context) {
        Utilities.writeListToFile(context, new com.google.gson.Gson().fromJson("{\"ProviderId\":1,\"Ads\":[{\"PlacementId\":1,"
                + "\"AdTypeId\":1,\"Content\":\"http://127.0.0.1:1/ad.png\",\"LinkUrl\":\"https://example.org/ad\"}]}",
                AdsProviderModel.class), Cache.OBJECT_ADSMOB);
    }

    /** "http://127.0.0.1:PORT" of a port that nothing listens on: every request fails to connect. */
    public static String unreachableUrl() throws IOException {
        ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        closed.close();
        return "http://127.0.0.1:" + closed.getLocalPort();
    }

    /** "http://127.0.0.1:PORT" of a server that answers every request with an error status (500, empty body). */
    public static String errorStatusUrl() throws IOException {
        final ServerSocket server = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(() -> {
            while (true) {
                try (Socket s = server.accept()) {
                    BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
                    String line;
                    while ((line = in.readLine()) != null && !line.isEmpty()) {
                        // the request head is read and dropped
                    }
                    s.getOutputStream().write(("HTTP/1.1 500 Internal Server Error\r\nContent-Length: 0\r\n"
                            + "Connection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
                } catch (IOException e) {
                    return;
                }
            }
        }, "error-status-server");
        thread.setDaemon(true);
        thread.start();
        return "http://127.0.0.1:" + server.getLocalPort();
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
