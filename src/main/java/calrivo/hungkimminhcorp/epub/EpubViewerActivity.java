/*
 * Builds the chapter list on a background thread and then pages through it on the main thread.
 * onCreate disables both buttons and starts an AsyncTask whose worker runs download and then
 * readChapters. Its onPostExecute either shows the message or installs the list and opens chapter
 * 0. readChapters copies every zip entry into a map keyed by entry name, and parse reads the
 * container and the OPF back out of that map. showChapter is the only place that changes the
 * current index and the button states, and both button listeners step from that index.
 */
package calrivo.hungkimminhcorp.epub;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.apache.commons.io.IOUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.R;
import calrivo.hungkimminhcorp.chat_function.utils.MyUtils;

/**
 * Reads an EPUB book (ViewTypeId 4; extra "BOOK_MODEL" is a BookModel). The file at
 * BookModel.getEpubUrl() is fetched off the main thread and read as a zip: META-INF/container.xml
 * names the package (OPF), whose spine gives the XHTML chapters in reading order. A chapter at a
 * time is shown in a WebView with previous/next; a file that cannot be read shows a message.
 */
public class EpubViewerActivity extends AppCompatActivity {

    BookModel bookModel;
    WebView webView;
    TextView txtMessage;
    ProgressBar progressBar;
    Button btnPrevious, btnNext;
    /**
     * Starts empty and is replaced whole by the background result. chapter is the index currently
     * shown, and only showChapter sets it.
     */
    ArrayList<String> chapters = new ArrayList<>();
    int chapter = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.epub_viewer);
        bookModel = (BookModel) getIntent().getSerializableExtra("BOOK_MODEL");
        MyUtils.setupToolbar(this, bookModel.getBookTitle());
        webView = (WebView) findViewById(R.id.webViewEpub);
        txtMessage = (TextView) findViewById(R.id.txtMessageEpub);
        progressBar = (ProgressBar) findViewById(R.id.progressBarEpub);
        btnPrevious = (Button) findViewById(R.id.btnPreviousEpub);
        btnNext = (Button) findViewById(R.id.btnNextEpub);
        // The buttons stay off until chapters arrive, because showChapter on the empty starting
        // list would throw IndexOutOfBoundsException.
        btnPrevious.setEnabled(false);
        btnNext.setEnabled(false);
        btnPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapter(chapter - 1);
            }
        });
        btnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showChapter(chapter + 1);
            }
        });
        // Any exception in download, unzip or parse is logged and becomes null. That covers a
        // non-200 status and a missing container or OPF entry, and onPostExecute treats null the
        // same as a book with no readable chapters.
        new AsyncTask<String, Void, ArrayList<String>>() {
            @Override
            protected ArrayList<String> doInBackground(String... urls) {
                try {
                    return readChapters(download(urls[0]));
                } catch (Exception e) {
                    Log.e("EpubViewerActivity", "cannot read " + urls[0], e);
                    return null;
                }
            }

            @Override
            protected void onPostExecute(ArrayList<String> result) {
                progressBar.setVisibility(View.GONE);
                // Null means a failure, and empty means no spine item matched a file in the zip;
                // either way the message replaces a blank web view.
                if (result == null || result.isEmpty()) {
                    webView.setVisibility(View.GONE);
                    txtMessage.setVisibility(View.VISIBLE);
                } else {
                    chapters = result;
                    showChapter(0);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, bookModel.getEpubUrl());
    }

    /**
     * index must lie inside chapters, and the button states keep clicks within range. With 3
     * chapters, index 0 disables previous and index 2 disables next; with one chapter both stay
     * disabled.
     */
    private void showChapter(int index) {
        chapter = index;
        webView.loadDataWithBaseURL(null, chapters.get(index), "text/html", "utf-8", null);
        btnPrevious.setEnabled(index > 0);
        btnNext.setEnabled(index < chapters.size() - 1);
    }

    /**
     * The whole body is read into memory. Any status other than 200 throws, and the finally block
     * disconnects on both the success and the failure path.
     */
    private static byte[] download(String epubUrl) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(epubUrl).openConnection();
        try {
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            InputStream in = connection.getInputStream();
            return IOUtils.toByteArray(in);
        } finally {
            connection.disconnect();
        }
    }

    /** The XHTML of the spine's chapters, in reading order. */
    static ArrayList<String> readChapters(byte[] epub) throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        // Each non-directory entry is copied under its exact zip name, so later lookups must match
        // that name character for character. If a name repeats, the last copy wins.
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(epub));
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            if (!entry.isDirectory()) {
                files.put(entry.getName(), IOUtils.toByteArray(zip));
            }
        }
        Document container = parse(files, "META-INF/container.xml");
        // The first rootfile element is used, and its full-path is relative to the archive root.
        // The "*" namespace matches the element whatever prefix the file uses.
        String opfPath = ((Element) container.getElementsByTagNameNS("*", "rootfile").item(0)).getAttribute("full-path");
        Document opf = parse(files, opfPath);
        // Maps manifest id to href; if an id repeats, the later href is kept.
        Map<String, String> hrefs = new HashMap<>();
        NodeList items = opf.getElementsByTagNameNS("*", "item");
        for (int i = 0; i < items.getLength(); i++) {
            Element item = (Element) items.item(i);
            hrefs.put(item.getAttribute("id"), item.getAttribute("href"));
        }
        // Chapter paths are relative to the OPF's folder.
        URI base = URI.create(opfPath.substring(0, opfPath.lastIndexOf('/') + 1));
        ArrayList<String> chapters = new ArrayList<>();
        // Spine itemrefs are taken in document order, which is the reading order. An idref with no
        // manifest entry, or an href with no matching zip entry, is skipped silently.
        NodeList spine = opf.getElementsByTagNameNS("*", "itemref");
        for (int i = 0; i < spine.getLength(); i++) {
            String href = hrefs.get(((Element) spine.item(i)).getAttribute("idref"));
            // For opfPath "OEBPS/content.opf" the base is "OEBPS/", so href "text/ch1.xhtml"
            // resolves to "OEBPS/text/ch1.xhtml". For an OPF at the root, lastIndexOf gives -1,
            // the base is empty, and hrefs are looked up as written. getPath also decodes percent
            // escapes in the href.
            byte[] xhtml = href == null ? null : files.get(base.resolve(href).getPath());
            if (xhtml != null) {
                // The bytes are decoded as UTF-8 whatever encoding the chapter declares.
                chapters.add(new String(xhtml, "UTF-8"));
            }
        }
        return chapters;
    }

    /**
     * A missing entry is an IOException, so the whole readChapters call fails. Namespace awareness
     * is needed for the getElementsByTagNameNS lookups to match.
     */
    private static Document parse(Map<String, byte[]> files, String name) throws Exception {
        byte[] xml = files.get(name);
        if (xml == null) {
            throw new IOException("missing " + name);
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        return factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }
}
