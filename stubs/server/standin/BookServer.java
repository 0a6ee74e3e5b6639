/*
 * Stand-in for the book service (DataService.svc) and the ads service that the app reaches through
 * LibRetrofix.RestInterface. A small HTTP server on 127.0.0.1 answers the calls the app makes
 * (GetAppInfo, GetAppFeatureList, GetBookByBookSet, GetBookInfo, GetBookPage, GetAppVersion,
 * GetAdsList, and the blog's GetSectionList and
 * GetTaskBySectionId) in the service's own shape, computing
 * every answer from the data file /standin/books.json. It also serves the files that the data's
 * URLs name: solid-colour PNG images under /img/, audio and video bytes under /media/ and the EPUB
 * files of /standin/ under /epub/.
 *
 * It speaks HTTP/1.1 over a plain ServerSocket (one request a connection).
 *
 * Set as the JVM's HTTP proxy, it also answers YouTube's oEmbed title request
 * (http://www.youtube.com/oembed?url=...) from the data's YoutubeTitles.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class BookServer {

    public static final String DATA = "/standin/books.json";

    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static final String SERVICE = "/dataservice.svc/json/";
    private static final String BASE = "{base}";

    // The service methods by their lower-case name, with the name they answer under.
    private static final Map<String, String> METHODS = new HashMap<>();

    static {
        for (String m : new String[]{"GetAppInfo", "GetAppFeatureList", "GetBookByBookSet", "GetBookInfo",
                "GetBookPage", "GetAppVersion", "GetAdsList",
                "GetSectionList", "GetTaskBySectionId"}) {
            METHODS.put(m.toLowerCase(Locale.ROOT), m);
        }
    }

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final JsonObject data;
    private final List<BookEntry> books = new ArrayList<>();
    private final ServerSocket serverSocket;
    private final ExecutorService executor;
    private final String url;

    // A book of the data file: the BookModel JSON, its book set and its pages.
    private static class BookEntry {
        final int bookSetId;
        final JsonObject book;
        final JsonArray pages;

        BookEntry(int bookSetId, JsonObject book, JsonArray pages) {
            this.bookSetId = bookSetId;
            this.book = book;
            this.pages = pages;
        }

        int bookId() {
            return book.get("BookId").getAsInt();
        }

        String bookIndex() {
            return book.get("BookIndex").getAsString();
        }
    }

    // What a service call answers: the ReturnResult fields.
    private static class Answer {
        final int errorCode;
        final String errorMessage;
        final JsonElement data;

        Answer(int errorCode, String errorMessage, JsonElement data) {
            this.errorCode = errorCode;
            this.errorMessage = errorMessage;
            this.data = data;
        }
    }

    private BookServer(String dataResource) throws IOException {
        InputStream in = BookServer.class.getResourceAsStream(dataResource);
        if (in == null) {
            throw new IOException("data file not on the class path: " + dataResource);
        }
        Reader reader = new InputStreamReader(in, UTF8);
        try {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        loadBooks();

        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "standin-book-server");
                t.setDaemon(true);
                return t;
            }
        });
        url = "http://127.0.0.1:" + serverSocket.getLocalPort();
    }

    /** Starts a server on a free port of 127.0.0.1 with the data file {@link #DATA}. */
    public static BookServer start() throws IOException {
        return start(DATA);
    }

    /** Starts a server on a free port of 127.0.0.1 with the given data file of the class path. */
    public static BookServer start(String dataResource) throws IOException {
        final BookServer bookServer = new BookServer(dataResource);
        bookServer.executor.execute(new Runnable() {
            @Override
            public void run() {
                bookServer.accept();
            }
        });
        return bookServer;
    }

    /** "http://127.0.0.1:PORT", for WebServicesRetrofix.URL and URL_SOLOMOADS. */
    public String url() {
        return url;
    }

    public int port() {
        return serverSocket.getLocalPort();
    }

    public void stop() {
        try {
            serverSocket.close();
        } catch (IOException e) {
            // already closed
        }
        executor.shutdownNow();
    }

    /** Starts the server, prints its address and serves until the process ends. */
    public static void main(String[] args) throws Exception {
        final BookServer bookServer = start();
        final CountDownLatch done = new CountDownLatch(1);
        Runtime.getRuntime().addShutdownHook(new Thread() {
            @Override
            public void run() {
                bookServer.stop();
                done.countDown();
            }
        });
        System.out.println(bookServer.url());
        System.out.flush();
        done.await();
    }

    // ---------------------------------------------------------------- data

    private void loadBooks() {
        for (JsonElement e : array(data, "Books")) {
            JsonObject o = e.getAsJsonObject();
            books.add(new BookEntry(o.get("BookSetId").getAsInt(), o.getAsJsonObject("Book"), array(o, "Pages")));
        }
        // A range stands for Count books: the n-th gets BookId FirstBookId + n - 1 and n for {n}.
        for (JsonElement e : array(data, "BookRanges")) {
            JsonObject range = e.getAsJsonObject();
            int first = range.get("FirstBookId").getAsInt();
            int count = range.get("Count").getAsInt();
            for (int n = 1; n <= count; n++) {
                JsonObject book = replace(range.getAsJsonObject("Book"), "{n}", String.valueOf(n)).getAsJsonObject();
                book.addProperty("BookId", first + n - 1);
                JsonArray pages = replace(array(range, "Pages"), "{n}", String.valueOf(n)).getAsJsonArray();
                books.add(new BookEntry(range.get("BookSetId").getAsInt(), book, pages));
            }
        }
    }

    private static JsonArray array(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
    }

    private static JsonElement copy(JsonElement e) {
        return replace(e, null, null);
    }

    // A copy of the element with every occurrence of token in its strings replaced by value (none
    // when token is null).
    private static JsonElement replace(JsonElement e, String token, String value) {
        if (e == null || e.isJsonNull()) {
            return JsonNull.INSTANCE;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            for (Map.Entry<String, JsonElement> m : e.getAsJsonObject().entrySet()) {
                copy.add(m.getKey(), replace(m.getValue(), token, value));
            }
            return copy;
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            for (JsonElement item : e.getAsJsonArray()) {
                copy.add(replace(item, token, value));
            }
            return copy;
        }
        JsonPrimitive p = e.getAsJsonPrimitive();
        return p.isString() && token != null ? new JsonPrimitive(p.getAsString().replace(token, value)) : p;
    }

    private JsonObject findApp(String appCode) {
        for (JsonElement e : array(data, "Apps")) {
            JsonObject app = e.getAsJsonObject().getAsJsonObject("App");
            if (app.get("AppCode").getAsString().equalsIgnoreCase(appCode.trim())) {
                return withMenus(app);
            }
        }
        return null;
    }

    // The app with its Menus: a string names a shared list of MenuSets.
    private JsonObject withMenus(JsonObject app) {
        JsonObject full = copy(app).getAsJsonObject();
        JsonElement menus = full.get("Menus");
        if (menus != null && menus.isJsonPrimitive()) {
            full.add("Menus", copy(data.getAsJsonObject("MenuSets").get(menus.getAsString())));
        }
        return full;
    }

    private BookEntry findBook(int bookId) {
        for (BookEntry b : books) {
            if (b.bookId() == bookId) {
                return b;
            }
        }
        return null;
    }

    private boolean bookSetExists(int bookSetId) {
        for (JsonElement e : array(data, "BookSets")) {
            if (e.getAsJsonObject().get("BookSetId").getAsInt() == bookSetId) {
                return true;
            }
        }
        return false;
    }

    private static JsonElement byAppId(JsonArray list, int appId, String key) {
        for (JsonElement e : list) {
            if (e.getAsJsonObject().get("AppId").getAsInt() == appId) {
                return e.getAsJsonObject().get(key);
            }
        }
        return null;
    }

    // BookIndex order: numerically when both are numbers, else as text.
    private static int compareIndex(String a, String b) {
        try {
            return Long.compare(Long.parseLong(a.trim()), Long.parseLong(b.trim()));
        } catch (NumberFormatException e) {
            return a.compareTo(b);
        }
    }

    // ---------------------------------------------------------------- service calls

    private Answer ok(JsonElement d) {
        return new Answer(0, "", d);
    }

    private Answer error(String kind, Object arg) {
        JsonObject e = data.getAsJsonObject("Errors").getAsJsonObject(kind);
        String message = e.get("ErrorMessage").getAsString().replace("{0}", String.valueOf(arg));
        return new Answer(e.get("ErrorCode").getAsInt(), message, JsonNull.INSTANCE);
    }

    private boolean allowed(Exchange exchange, String pair) {
        JsonObject p = data.getAsJsonObject("Access").getAsJsonObject(pair);
        return p.get("UserName").getAsString().equals(exchange.headers.get("UserName"))
                && p.get("Password").getAsString().equals(exchange.headers.get("Password"));
    }

    private static class BadParameter extends Exception {
        private static final long serialVersionUID = 1L;

        BadParameter(String name) {
            super(name);
        }
    }

    // An integer parameter; missing or empty gives the fallback.
    private static Integer intParam(Map<String, String> q, String name, Integer fallback) throws BadParameter {
        String v = q.get(name);
        if (v == null || v.trim().isEmpty()) {
            if (fallback == null) {
                throw new BadParameter(name);
            }
            return fallback;
        }
        try {
            return Integer.valueOf(v.trim());
        } catch (NumberFormatException e) {
            throw new BadParameter(name);
        }
    }

    private Answer call(String method, Map<String, String> q) throws BadParameter {
        if (method.equals("GetAppInfo")) {
            String code = q.containsKey("AppCode") ? q.get("AppCode") : "";
            JsonObject app = findApp(code);
            return app != null ? ok(app) : error("AppNotFound", code);
        }
        if (method.equals("GetAppFeatureList")) {
            int count = intParam(q, "ItemCount", 0);
            int lastItemId = intParam(q, "LastItemId", 0);
            List<JsonObject> featured = new ArrayList<>();
            for (JsonElement e : array(data, "Apps")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("Featured").getAsBoolean() && o.getAsJsonObject("App").get("AppId").getAsInt() > lastItemId) {
                    featured.add(withMenus(o.getAsJsonObject("App")));
                }
            }
            Collections.sort(featured, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return a.get("AppId").getAsInt() - b.get("AppId").getAsInt();
                }
            });
            JsonArray list = new JsonArray();
            for (JsonObject app : featured) {
                if (count > 0 && list.size() >= count) {
                    break;
                }
                list.add(app);
            }
            return ok(list);
        }
        if (method.equals("GetBookByBookSet")) {
            int bookSetId = intParam(q, "BookSetId", null);
            int count = intParam(q, "ItemCount", 0);
            String last = q.containsKey("LastIndex") ? q.get("LastIndex").trim() : "";
            if (!bookSetExists(bookSetId)) {
                return error("BookSetNotFound", bookSetId);
            }
            List<BookEntry> inSet = new ArrayList<>();
            for (BookEntry b : books) {
                if (b.bookSetId == bookSetId && (last.isEmpty() || last.equals("0") || compareIndex(b.bookIndex(), last) > 0)) {
                    inSet.add(b);
                }
            }
            Collections.sort(inSet, new Comparator<BookEntry>() {
                @Override
                public int compare(BookEntry a, BookEntry b) {
                    return compareIndex(a.bookIndex(), b.bookIndex());
                }
            });
            JsonArray list = new JsonArray();
            for (BookEntry b : inSet) {
                if (count > 0 && list.size() >= count) {
                    break;
                }
                list.add(b.book);
            }
            return ok(list);
        }
        if (method.equals("GetBookInfo") || method.equals("GetBookPage")) {
            int bookId = intParam(q, "BookId", null);
            BookEntry b = findBook(bookId);
            if (b == null) {
                return error("BookNotFound", bookId);
            }
            if (method.equals("GetBookInfo")) {
                return ok(b.book);
            }
            return ok(b.pages);
        }
        if (method.equals("GetAppVersion")) {
            int appId = intParam(q, "AppId", null);
            JsonElement version = byAppId(array(data, "AppVersions"), appId, "Version");
            return version != null ? ok(version) : error("VersionNotFound", appId);
        }
        if (method.equals("GetAdsList")) {
            int appId = intParam(q, "AppId", null);
            JsonElement provider = byAppId(array(data, "AdsApps"), appId, "Provider");
            return provider != null ? ok(provider) : error("AdsNotFound", appId);
        }
        if (method.equals("GetSectionList")) {
            // The sections of a blog project, without their tasks.
            int projectId = intParam(q, "ProjectId", null);
            for (JsonElement e : array(data, "Blogs")) {
                if (e.getAsJsonObject().get("ProjectId").getAsInt() == projectId) {
                    JsonArray list = new JsonArray();
                    for (JsonElement section : array(e.getAsJsonObject(), "Sections")) {
                        JsonObject copy = copy(section).getAsJsonObject();
                        copy.remove("Tasks");
                        list.add(copy);
                    }
                    return ok(list);
                }
            }
            return error("ProjectNotFound", projectId);
        }
        // GetTaskBySectionId: a section's tasks.
        int sectionId = intParam(q, "SectionId", null);
        for (JsonElement e : array(data, "Blogs")) {
            for (JsonElement section : array(e.getAsJsonObject(), "Sections")) {
                if (section.getAsJsonObject().get("SectionId").getAsInt() == sectionId) {
                    return ok(array(section.getAsJsonObject(), "Tasks"));
                }
            }
        }
        return error("SectionNotFound", sectionId);
    }

    private void service(Exchange exchange, String name) throws IOException {
        String method = METHODS.get(name.toLowerCase(Locale.ROOT));
        if (method == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("No such method: " + name).getBytes(UTF8));
            return;
        }
        Map<String, String> q = query(exchange.rawQuery);
        Answer answer;
        if (!allowed(exchange, method.equals("GetAdsList") ? "Ads" : "Book")) {
            answer = error("NoAccess", "");
        } else {
            try {
                answer = call(method, q);
            } catch (BadParameter e) {
                answer = error("BadParameter", e.getMessage());
            }
        }
        JsonObject result = new JsonObject();
        result.addProperty("ErrorCode", answer.errorCode);
        result.addProperty("ErrorMessage", answer.errorMessage);
        result.add("Data", replace(answer.data, BASE, url));
        String inner = gson.toJson(result);
        // The result sits under "<method>Result" (the field names of ReturnResult).
        JsonObject outer = new JsonObject();
        outer.addProperty(method + "Result", inner);
        String body = gson.toJson(outer);
        send(exchange, 200, "application/json; charset=utf-8", body.getBytes(UTF8));
    }

    private static Map<String, String> query(String raw) throws UnsupportedEncodingException {
        Map<String, String> q = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        if (raw != null) {
            for (String pair : raw.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
                String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
                q.put(k, v);
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- HTTP

    // One request: its method, decoded path, raw query and headers (names case-insensitive), and
    // the stream its answer goes to.
    private static class Exchange {
        final String method;
        final String path;
        final String rawQuery;
        final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
        final OutputStream out;

        Exchange(String method, String path, String rawQuery, OutputStream out) {
            this.method = method;
            this.path = path;
            this.rawQuery = rawQuery;
            this.out = out;
        }
    }

    private void accept() {
        while (!serverSocket.isClosed()) {
            final Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (IOException e) {
                return; // closed by stop()
            }
            try {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        handle(socket);
                    }
                });
            } catch (RejectedExecutionException e) {
                close(socket);
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try {
            socket.setSoTimeout(10000);
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            Exchange exchange = read(in, out);
            if (exchange == null) {
                send(new Exchange("GET", "/", null, out), 400, "text/plain; charset=utf-8", "Bad request".getBytes(UTF8));
            } else {
                serve(exchange);
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            close(socket);
        }
    }

    private static void close(Socket socket) {
        try {
            socket.close();
        } catch (IOException e) {
            // nothing left to do
        }
    }

    // Reads the request head. A header name is what stands before the first ':', trimmed.
    private static Exchange read(InputStream in, OutputStream out) throws IOException {
        String requestLine = line(in);
        if (requestLine == null) {
            return null;
        }
        String[] parts = requestLine.trim().split(" +");
        if (parts.length < 2) {
            return null;
        }
        String target = parts[1];
        if (target.startsWith("http://") || target.startsWith("https://")) {
            int slash = target.indexOf('/', target.indexOf("//") + 2);
            target = slash < 0 ? "/" : target.substring(slash);
        }
        int mark = target.indexOf('?');
        String rawPath = mark < 0 ? target : target.substring(0, mark);
        String rawQuery = mark < 0 ? null : target.substring(mark + 1);
        String path;
        try {
            path = URLDecoder.decode(rawPath.replace("+", "%2B"), "UTF-8");
        } catch (IllegalArgumentException e) {
            path = rawPath;
        }
        Exchange exchange = new Exchange(parts[0].toUpperCase(Locale.ROOT), path, rawQuery, out);
        String header;
        while ((header = line(in)) != null && !header.isEmpty()) {
            int colon = header.indexOf(':');
            if (colon > 0) {
                String name = header.substring(0, colon).trim();
                if (!exchange.headers.containsKey(name)) {
                    exchange.headers.put(name, header.substring(colon + 1).trim());
                }
            }
        }
        // A request body (none is expected) is read and dropped.
        String length = exchange.headers.get("Content-Length");
        if (length != null) {
            try {
                long left = Long.parseLong(length.trim());
                while (left > 0 && in.read() != -1) {
                    left--;
                }
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return exchange;
    }

    // A line of ISO-8859-1 text without its line end; null at the end of the stream.
    private static String line(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        int c;
        while ((c = in.read()) != -1) {
            if (c == '\n') {
                int end = sb.length();
                return end > 0 && sb.charAt(end - 1) == '\r' ? sb.substring(0, end - 1) : sb.toString();
            }
            sb.append((char) c);
            if (sb.length() > 65536) {
                throw new IOException("line too long");
            }
        }
        return sb.length() > 0 ? sb.toString() : null;
    }

    private void serve(Exchange exchange) throws IOException {
        try {
            if (!exchange.method.equals("GET") && !exchange.method.equals("HEAD") && !exchange.method.equals("POST")) {
                send(exchange, 405, "text/plain; charset=utf-8", "Method not allowed".getBytes(UTF8));
                return;
            }
            String path = exchange.path;
            String lower = path.toLowerCase(Locale.ROOT);
            String file = path.substring(path.lastIndexOf('/') + 1);
            if (lower.startsWith(SERVICE)) {
                service(exchange, path.substring(SERVICE.length()));
            } else if (lower.startsWith("/img/") && lower.endsWith(".png")) {
                Map<String, String> q = query(exchange.rawQuery);
                int w = size(q.get("w"), 240);
                int h = size(q.get("h"), 240);
                send(exchange, 200, "image/png", png(w, h, colour(path)));
            } else if (lower.startsWith("/media/") && lower.endsWith(".mp3")) {
                send(exchange, 200, "audio/mpeg", silentMp3(2));
            } else if (lower.startsWith("/media/") && lower.endsWith(".mp4")) {
                send(exchange, 200, "video/mp4", emptyMp4());
            } else if (lower.startsWith("/epub/") && lower.endsWith(".epub") && file.matches("[A-Za-z0-9._-]+")) {
                byte[] epub = resource("/standin/" + file);
                if (epub == null) {
                    send(exchange, 404, "text/plain; charset=utf-8", ("No such file: " + file).getBytes(UTF8));
                } else {
                    send(exchange, 200, "application/epub+zip", epub);
                }
            } else if (lower.equals("/oembed") && "www.youtube.com".equalsIgnoreCase(exchange.headers.get("Host"))) {
                oembed(exchange);
            } else {
                send(exchange, 404, "text/plain; charset=utf-8", ("Not found: " + path).getBytes(UTF8));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(UTF8));
        }
    }

    // YouTube's oEmbed answer, reached through the proxy: {"title": ...} from YoutubeTitles for the id
    // of the url parameter (watch?v= or youtu.be/ form), 404 for an id the data doesn't know.
    private void oembed(Exchange exchange) throws IOException {
        // Only the url parameter is read. YouTube's endpoint also honours format (answering in XML
        // for format=xml), maxwidth and maxheight, while this one ignores them and always answers
        // in JSON.
        String id = query(exchange.rawQuery).get("url");
        id = id == null ? "" : id.replaceFirst(".*(?:[?&]v=|youtu\\.be/)([^&?#]*).*", "$1");
        JsonElement title = data.getAsJsonObject("YoutubeTitles").get(id);
        if (title == null) {
            send(exchange, 404, "text/plain; charset=utf-8", ("No such video: " + id).getBytes(UTF8));
            return;
        }
        // YouTube's real oEmbed answer carries many fields besides title, such as type, version,
        // author_name, provider_name, thumbnail_url, html, width and height. This answer holds
        // title alone, so code that reads any other field finds it missing.
        JsonObject answer = new JsonObject();
        answer.add("title", title);
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer).getBytes(UTF8));
    }

    private static void send(Exchange exchange, int status, String type, byte[] body) throws IOException {
        String reason = status == 200 ? "OK" : status == 400 ? "Bad Request" : status == 404 ? "Not Found"
                : status == 405 ? "Method Not Allowed" : "Internal Server Error";
        String head = "HTTP/1.1 " + status + " " + reason + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        exchange.out.write(head.getBytes(UTF8));
        if (!exchange.method.equals("HEAD")) {
            exchange.out.write(body);
        }
        exchange.out.flush();
    }

    private static byte[] resource(String name) throws IOException {
        InputStream in = BookServer.class.getResourceAsStream(name);
        if (in == null) {
            return null;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        } finally {
            in.close();
        }
    }

    // ---------------------------------------------------------------- files

    private static int size(String v, int fallback) {
        try {
            int n = Integer.parseInt(v);
            return n > 0 && n <= 2000 ? n : fallback;
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    // A colour picked from the path's hash: the hue varies, saturation and brightness stay mild.
    static int colour(String path) {
        int hash = path.hashCode() & 0x7fffffff;
        float h = (hash % 360) / 60f;
        float s = 0.45f + (hash / 360 % 30) / 100f;
        float v = 0.75f + (hash / 10800 % 20) / 100f;
        int i = (int) h;
        float f = h - i;
        float p = v * (1 - s);
        float q = v * (1 - s * f);
        float t = v * (1 - s * (1 - f));
        float[][] rgb = {{v, t, p}, {q, v, p}, {p, v, t}, {p, q, v}, {t, p, v}, {v, p, q}};
        float[] c = rgb[i % 6];
        return (Math.round(c[0] * 255) << 16) | (Math.round(c[1] * 255) << 8) | Math.round(c[2] * 255);
    }

    // A w x h PNG of one RGB colour.
    static byte[] png(int w, int h, int rgb) throws IOException {
        byte[] row = new byte[1 + w * 3];
        for (int x = 0; x < w; x++) {
            row[1 + x * 3] = (byte) (rgb >> 16);
            row[2 + x * 3] = (byte) (rgb >> 8);
            row[3 + x * 3] = (byte) rgb;
        }
        Deflater deflater = new Deflater();
        ByteArrayOutputStream idat = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int y = 0; y < h; y++) {
            deflater.setInput(row);
            while (!deflater.needsInput()) {
                idat.write(buf, 0, deflater.deflate(buf));
            }
        }
        deflater.finish();
        while (!deflater.finished()) {
            idat.write(buf, 0, deflater.deflate(buf));
        }
        deflater.end();

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream hd = new DataOutputStream(ihdr);
        hd.writeInt(w);
        hd.writeInt(h);
        hd.write(new byte[]{8, 2, 0, 0, 0});
        chunk(d, "IHDR", ihdr.toByteArray());
        chunk(d, "IDAT", idat.toByteArray());
        chunk(d, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void chunk(DataOutputStream d, String type, byte[] body) throws IOException {
        byte[] t = type.getBytes(UTF8);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(body);
        d.writeInt(body.length);
        d.write(t);
        d.write(body);
        d.writeInt((int) crc.getValue());
    }

    // MPEG-1 layer III frames (128 kbit/s, 44.1 kHz) with empty side info: the given seconds of silence.
    static byte[] silentMp3(int seconds) {
        int frameLength = 417;
        int frames = seconds * 44100 / 1152;
        byte[] mp3 = new byte[frames * frameLength];
        for (int i = 0; i < frames; i++) {
            int at = i * frameLength;
            mp3[at] = (byte) 0xFF;
            mp3[at + 1] = (byte) 0xFB;
            mp3[at + 2] = (byte) 0x90;
            mp3[at + 3] = (byte) 0x64;
        }
        return mp3;
    }

    // An MP4 with its file-type box and an empty media-data box.
    static byte[] emptyMp4() throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(out);
        d.writeInt(24);
        d.write("ftypisom".getBytes(UTF8));
        d.writeInt(0x200);
        d.write("isommp41".getBytes(UTF8));
        d.writeInt(8);
        d.write("mdat".getBytes(UTF8));
        return out.toByteArray();
    }
}
