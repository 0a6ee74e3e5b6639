package calrivo.hungkimminhcorp.Utils;

import android.graphics.Bitmap;

/**
 * Keys of the "MyFileRef" preferences, keys (file names) of the Utilities file store, and the
 * state the screens and the player share while the app runs.
 */
public class Cache {

    // Preference keys ("MyFileRef").
    public static final String VITRI_BAI = "VITRI_BAI";                       // int: book index in the current list
    public static final String MEDIA_URL = "MEDIA_URL";                       // String: media loaded in the player, "" = none
    public static final String CURRENT_DURATION = "CURRENT_DURATION";         // int: resume position
    public static final String WIDTH_HINH = "WIDTH_HINH";                     // int: screen width px
    public static final String HEIGHT_HINH = "HEIGHT_HINH";                   // int: screen height px
    public static final String INCH = "INCH";                                 // float: screen diagonal
    public static final String CLICK_PLAY = "CLICK_PLAY";                     // boolean: true = paused
    public static final String APP_DESTROY = "APP_DESTROY";                   // String: APP_DESTROY = player gone, "" = alive
    public static final String MEDIA_URL_YOUTUBE = "MEDIA_URL_YOUTUBE";       // String: video page media playing
    public static final String APP_VERSION = "APP_VERSION";                   // int: newest version code
    public static final String TITLE_MP3 = "TITLE_MP3";                       // String: title shown in the player bar
    public static final String HINH_PLAYING_BOTTOM_BAR = "HINH_PLAYING_BOTTOM_BAR"; // String: image of the player bar
    public static final String POSITION_SCROLL_VIEW = "POSITION_SCROLL_VIEW"; // int: page index playing
    public static final String AUDIO = "AUDIO";                               // boolean

    // File-store keys (Utilities.writeListToFile / loadListFromFile).
    public static final String OBJECT_ADSMOB = "FILE_OBJECT_ADSMOB";          // AdsProviderModel
    public static final String OBJECT_CACHE = "FILE_OBJECT_CACHE";            // ArrayList<PageModel> of the audio book
    public static final String OBJECT_PAGE = "FILE_OBJECT_PAGE";              // PageModel: last video page opened
    public static final String CACHE_HINH = "FILE_CACHE_HINH";                // ArrayList<PageModel> of the book playing

    // 1 book player, 2 audio book, 3 YouTube video, 4 MP4 video.
    public static int ViewType = 0;
    public static int PosClickListPageAudioBook = 0;
    // True when the player was paused from the notification.
    public static boolean playNotifycation = false;
    public static Bitmap bitmapCoverBook;
    public static String bookName = "";
    public static String titleBookAudioBook = "";
    public static String imageCoverAudioBook = "";
    public static String titlePageAudioBook = "";
    // Clicks counted for interstitial ads.
    public static int mCountClickItem = 0;
    // When the current menu was opened (Utilities.getTimeCurrent()), "" when none.
    public static String TimeCurrentStart = "";
    public static int PosMenuEpaperSmart = 0;
    // "Wifi" or "3G".
    public static String STATUS_CONNECT = "";

    // Location sent to the book service.
    public static double LatitudeCurrent = 0;
    public static double LongitudeCurrent = 0;
    public static String CityCurrent = "";
    public static String NationCurrent = "";
}
