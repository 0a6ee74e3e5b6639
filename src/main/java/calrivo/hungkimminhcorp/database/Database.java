/*
 * SQLite store behind one shared helper. The AppInfo table lists hubs the user has opened, Book
 * keeps a category's books, and Page keeps each book's pages with the local paths of saved images
 * and media. Every cursor opened here is closed before its method returns. Hub rows are ordered by
 * the AUTOINCREMENT _id so the newest insert comes first, and pages by SortOrder with _id breaking
 * ties. Columns that may be absent are tested with <> '', which also excludes NULL, and
 * single-value lookups return "" rather than null.
 */
package calrivo.hungkimminhcorp.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

import calrivo.hungkimminhcorp.Model.AppModel;
import calrivo.hungkimminhcorp.Model.BookModel;
import calrivo.hungkimminhcorp.Model.PageModel;

/**
 * The app's local database: the hubs the user has opened (newest first), and the books of a
 * category and the pages of a book kept for reading offline.
 */
public class Database extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "hubapp.db";
    /**
     * Raising this number runs onUpgrade, which drops all three tables along with their data.
     */
    private static final int DATABASE_VERSION = 1;

    private static final String TABLE_APP = "AppInfo";
    private static final String TABLE_BOOK = "Book";
    private static final String TABLE_PAGE = "Page";

    /**
     * AUTOINCREMENT keeps each new _id above every earlier one, even after deletes, which the
     * newest-first order of hubs relies on.
     */
    private static final String ID = "_id";
    private static final String APP_ID = "AppId";
    private static final String APP_CODE = "AppCode";
    private static final String APP_NAME = "AppName";
    private static final String LOCAL_IMAGE_LOGO = "LocalImageLogo";
    private static final String LOCAL_IMAGE_STRING_SPLASS = "LocalImageStringSplass";
    private static final String REFERENCE_ITEM_ID_FIRST = "ReferenceItemIdFirst";
    private static final String INSERT_TIME = "InsertTime";

    private static final String CATEGORY_ID = "CategoryId";
    private static final String BOOK_ID = "BookId";
    private static final String BOOK_TITLE = "BookTitle";
    private static final String DESCRIPTION = "Description";
    private static final String COVER_SMALL = "CoverSmall";
    private static final String VIEW_TYPE_ID = "ViewTypeId";
    private static final String RATIO = "Ratio";
    private static final String BOOK_INDEX = "BookIndex";
    private static final String EPUB_URL = "EpubUrl";

    private static final String SORT_ORDER = "SortOrder";
    private static final String PAGE_NAME = "PageName";
    private static final String MEDIA_TYPE = "MediaType";
    private static final String AUDIO_URL = "AudioUrl";
    private static final String VIDEO_URL = "VideoUrl";
    private static final String MEDIA_URL = "MediaUrl";
    private static final String PAGE_FULL_SIZE_URL = "PageFullSizeUrl";
    private static final String PAGE_THUMBNAIL_URL = "PageThumbnailUrl";
    private static final String PAGE_TYPE = "PageType";
    private static final String HTML = "HTML";
    private static final String LOCAL_MEDIA_URL = "LocalMediaUrl";
    private static final String LOCAL_PAGE_FULL_SIZE = "LocalPageFullSize";

    /**
     * Shared helper, replaced only in getInstance.
     */
    private static Database instance;

    /**
     * The context the helper was built with, compared in getInstance to decide whether to rebuild.
     */
    private final Context appContext;

    /**
     * The one helper of the application (made again if the application object changes).
     */
    public static synchronized Database getInstance(Context context) {
        // The application context is used so the helper outlives any single activity; the passed
        // context is kept only when it gives none.
        Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // Contexts are compared by identity; a different one closes the old helper and builds a
        // new one, so alternating contexts swap the helper each time.
        if (instance == null || instance.appContext != appContext) {
            if (instance != null) {
                instance.close();
            }
            instance = new Database(appContext);
        }
        return instance;
    }

    /**
     * Private so getInstance is the only way to get a helper.
     */
    private Database(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        appContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // No column is UNIQUE, so one row per AppId is kept by insertAppInfo itself.
        db.execSQL("CREATE TABLE " + TABLE_APP + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + APP_ID + " INTEGER, "
                + APP_CODE + " TEXT, "
                + APP_NAME + " TEXT, "
                + LOCAL_IMAGE_LOGO + " TEXT, "
                + LOCAL_IMAGE_STRING_SPLASS + " TEXT, "
                + REFERENCE_ITEM_ID_FIRST + " TEXT, "
                + INSERT_TIME + " INTEGER)");
        // CategoryId is TEXT and BookId INTEGER; books are looked up by CategoryId.
        db.execSQL("CREATE TABLE " + TABLE_BOOK + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + CATEGORY_ID + " TEXT, "
                + BOOK_ID + " INTEGER, "
                + BOOK_TITLE + " TEXT, "
                + DESCRIPTION + " TEXT, "
                + COVER_SMALL + " TEXT, "
                + VIEW_TYPE_ID + " INTEGER, "
                + RATIO + " REAL, "
                + BOOK_INDEX + " TEXT, "
                + EPUB_URL + " TEXT)");
        // BookId is INTEGER while the queries bind it as text; SQLite converts numeric text such
        // as "42" to 42 before comparing it with an INTEGER column, so the lookups still match.
        db.execSQL("CREATE TABLE " + TABLE_PAGE + " ("
                + ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + BOOK_ID + " INTEGER, "
                + SORT_ORDER + " INTEGER, "
                + PAGE_NAME + " TEXT, "
                + MEDIA_TYPE + " TEXT, "
                + AUDIO_URL + " TEXT, "
                + VIDEO_URL + " TEXT, "
                + MEDIA_URL + " TEXT, "
                + PAGE_FULL_SIZE_URL + " TEXT, "
                + PAGE_THUMBNAIL_URL + " TEXT, "
                + PAGE_TYPE + " TEXT, "
                + HTML + " TEXT, "
                + LOCAL_MEDIA_URL + " TEXT, "
                + LOCAL_PAGE_FULL_SIZE + " TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading discards every saved hub, book and page and recreates empty tables.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_APP);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_BOOK);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PAGE);
        onCreate(db);
    }

    // ---------------------------------------------------------------- saved hubs

    /**
     * True when any hub is saved.
     */
    public boolean isExistsAppInfo() {
        // Counts rows without reading them; an empty table gives 0 and so false.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_APP) > 0;
    }

    public boolean isExistsAppInfo(int appId) {
        // Matches on AppId, not AppCode; the id is bound as its decimal text.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_APP,
                APP_ID + " = ?", new String[]{String.valueOf(appId)}) > 0;
    }

    /**
     * Saves the hub (id, code, name, logo, splash image, first menu's item). A hub saved again
     * replaces its old row and becomes the newest.
     */
    public void insertAppInfo(AppModel appModel) {
        ContentValues values = new ContentValues();
        values.put(APP_ID, appModel.getAppId());
        values.put(APP_CODE, appModel.getAppCode());
        values.put(APP_NAME, appModel.getAppName());
        values.put(LOCAL_IMAGE_LOGO, appModel.getLocalImageLogo());
        values.put(LOCAL_IMAGE_STRING_SPLASS, appModel.getLocalImageStringSplass());
        values.put(REFERENCE_ITEM_ID_FIRST, appModel.getReferenceItemIdFirst());
        // Stored with each insert, though readApp doesn't read it and ordering uses _id.
        values.put(INSERT_TIME, System.currentTimeMillis());

        SQLiteDatabase db = getWritableDatabase();
        // If anything throws before setTransactionSuccessful, endTransaction rolls back the delete
        // and the old row stays.
        db.beginTransaction();
        try {
            // Deleting first and inserting again gives the hub a new, higher _id, which moves it
            // to the top: with A at _id 1 and B at _id 2, saving A again gives A _id 3 and the
            // order A, B.
            db.delete(TABLE_APP, APP_ID + " = ?", new String[]{String.valueOf(appModel.getAppId())});
            db.insert(TABLE_APP, null, values);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * The saved hubs, newest first. They carry no Layout and no Menus.
     */
    public ArrayList<AppModel> getArrayAppInfo() {
        ArrayList<AppModel> list = new ArrayList<>();
        // All columns, highest _id first; an empty table gives an empty list.
        Cursor c = getReadableDatabase().query(TABLE_APP, null, null, null, null, null, ID + " DESC");
        try {
            while (c.moveToNext()) {
                list.add(readApp(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The saved hub with this code, or null.
     */
    public AppModel getAppInfo(String appCode) {
        // Several rows can share a code if their AppIds differ; ID DESC with limit 1 returns the
        // newest of them.
        Cursor c = getReadableDatabase().query(TABLE_APP, null, APP_CODE + " = ?",
                new String[]{appCode}, null, null, ID + " DESC", "1");
        try {
            return c.moveToFirst() ? readApp(c) : null;
        } finally {
            c.close();
        }
    }

    public void deleteAppInfoAppCode(String appCode) {
        // Removes every row with this code, whatever its AppId.
        getWritableDatabase().delete(TABLE_APP, APP_CODE + " = ?", new String[]{appCode});
    }

    /**
     * Reads by column name, so it works with the full-row cursors of this class; InsertTime and
     * _id are not carried over.
     */
    private AppModel readApp(Cursor c) {
        AppModel app = new AppModel();
        app.setAppId(c.getInt(c.getColumnIndexOrThrow(APP_ID)));
        app.setAppCode(c.getString(c.getColumnIndexOrThrow(APP_CODE)));
        app.setAppName(c.getString(c.getColumnIndexOrThrow(APP_NAME)));
        app.setLocalImageLogo(c.getString(c.getColumnIndexOrThrow(LOCAL_IMAGE_LOGO)));
        app.setLocalImageStringSplass(c.getString(c.getColumnIndexOrThrow(LOCAL_IMAGE_STRING_SPLASS)));
        app.setReferenceItemIdFirst(c.getString(c.getColumnIndexOrThrow(REFERENCE_ITEM_ID_FIRST)));
        return app;
    }

    // ---------------------------------------------------------------- books kept offline

    public boolean isExistsBook_CategoryID(String categoryId) {
        // True when at least one book of the category is kept.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_BOOK,
                CATEGORY_ID + " = ?", new String[]{categoryId}) > 0;
    }

    public ArrayList<BookModel> getListBookDB_CategoryID(String categoryId) {
        ArrayList<BookModel> list = new ArrayList<>();
        // Rows come back in insertion order, by _id.
        Cursor c = getReadableDatabase().query(TABLE_BOOK, null, CATEGORY_ID + " = ?",
                new String[]{categoryId}, null, null, ID);
        try {
            while (c.moveToNext()) {
                // Ratio is a REAL column and is read as a double.
                list.add(new BookModel(
                        c.getInt(c.getColumnIndexOrThrow(BOOK_ID)),
                        c.getString(c.getColumnIndexOrThrow(BOOK_TITLE)),
                        c.getString(c.getColumnIndexOrThrow(DESCRIPTION)),
                        c.getString(c.getColumnIndexOrThrow(COVER_SMALL)),
                        c.getInt(c.getColumnIndexOrThrow(VIEW_TYPE_ID)),
                        c.getDouble(c.getColumnIndexOrThrow(RATIO)),
                        c.getString(c.getColumnIndexOrThrow(BOOK_INDEX)),
                        c.getString(c.getColumnIndexOrThrow(EPUB_URL))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    // ---------------------------------------------------------------- pages kept offline

    /**
     * True when the book's page images are saved on the device.
     */
    public boolean IsExistsPageBookImage(String bookId) {
        // NULL <> '' is not true in SQL, so a page whose LocalPageFullSize is NULL or empty counts
        // as not saved; one saved page is enough for true.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE_PAGE,
                BOOK_ID + " = ? AND " + LOCAL_PAGE_FULL_SIZE + " <> ''", new String[]{bookId}) > 0;
    }

    /**
     * The book's pages in reading order, with their LocalMediaUrl.
     */
    public ArrayList<PageModel> getListPageBookDB(String bookId) {
        ArrayList<PageModel> list = new ArrayList<>();
        // Pages with the same SortOrder keep their insertion order through the _id tie-break.
        Cursor c = getReadableDatabase().query(TABLE_PAGE, null, BOOK_ID + " = ?",
                new String[]{bookId}, null, null, SORT_ORDER + ", " + ID);
        try {
            while (c.moveToNext()) {
                list.add(new PageModel(
                        c.getString(c.getColumnIndexOrThrow(PAGE_NAME)),
                        c.getString(c.getColumnIndexOrThrow(MEDIA_TYPE)),
                        c.getString(c.getColumnIndexOrThrow(AUDIO_URL)),
                        c.getString(c.getColumnIndexOrThrow(VIDEO_URL)),
                        c.getString(c.getColumnIndexOrThrow(MEDIA_URL)),
                        c.getString(c.getColumnIndexOrThrow(PAGE_FULL_SIZE_URL)),
                        c.getString(c.getColumnIndexOrThrow(PAGE_THUMBNAIL_URL)),
                        c.getString(c.getColumnIndexOrThrow(PAGE_TYPE)),
                        c.getString(c.getColumnIndexOrThrow(HTML)),
                        c.getString(c.getColumnIndexOrThrow(LOCAL_MEDIA_URL))));
            }
        } finally {
            c.close();
        }
        return list;
    }

    /**
     * The saved file of a page's media (its audio or MP4 address), "" when it is not saved.
     */
    public String getLocalMediaUrlByMediaUrl(String mediaUrl) {
        // Android rejects null bind values, so a null address is bound as ""; it then matches only
        // rows whose AudioUrl or MediaUrl is empty text, and those must still have a saved file.
        return firstString("SELECT " + LOCAL_MEDIA_URL + " FROM " + TABLE_PAGE
                        + " WHERE (" + AUDIO_URL + " = ? OR " + MEDIA_URL + " = ?) AND " + LOCAL_MEDIA_URL + " <> ''"
                        + " ORDER BY " + ID + " LIMIT 1",
                new String[]{mediaUrl == null ? "" : mediaUrl, mediaUrl == null ? "" : mediaUrl});
    }

    /**
     * The saved image of the book's first page, "" when none is saved.
     */
    public String getLocalPageFullSize(String bookId) {
        // The first page in reading order that has a saved image, which is the book's first page
        // only when that page's image is saved.
        return firstString("SELECT " + LOCAL_PAGE_FULL_SIZE + " FROM " + TABLE_PAGE
                        + " WHERE " + BOOK_ID + " = ? AND " + LOCAL_PAGE_FULL_SIZE + " <> ''"
                        + " ORDER BY " + SORT_ORDER + ", " + ID + " LIMIT 1",
                new String[]{bookId});
    }

    /**
     * The saved media of the book's first page that has one, "" when none is saved.
     */
    public String getLocalMediaUrlPage(String bookId) {
        // Same order as getLocalPageFullSize, filtered on LocalMediaUrl instead.
        return firstString("SELECT " + LOCAL_MEDIA_URL + " FROM " + TABLE_PAGE
                        + " WHERE " + BOOK_ID + " = ? AND " + LOCAL_MEDIA_URL + " <> ''"
                        + " ORDER BY " + SORT_ORDER + ", " + ID + " LIMIT 1",
                new String[]{bookId});
    }

    /**
     * Reads column 0 of the first row; no row and a NULL value both give "", so callers test for
     * empty text, not null.
     */
    private String firstString(String sql, String[] args) {
        Cursor c = getReadableDatabase().rawQuery(sql, args);
        try {
            if (c.moveToFirst() && !c.isNull(0)) {
                return c.getString(0);
            }
            return "";
        } finally {
            c.close();
        }
    }
}
