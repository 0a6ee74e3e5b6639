/*
 * Holds a book page's text, image and media addresses, with string constants for the values that
 * MediaType and PageType carry. Pages are read-only after construction. Their fields come either
 * from parsing a service reply through the no-argument constructor or all at once from stored
 * values. Screens can choose a player or layout by comparing getMediaType and getPageType with the
 * constants.
 */
package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A page of a book (GetBookPage). PageType tells what the page shows, MediaType which player
 * its media needs. LocalMediaUrl is local only: the path of the page's media saved on the
 * device (read from the Database).
 */
public class PageModel implements Serializable {

    /**
     * As plain Strings these match only by exact, case-sensitive comparison with the stored value.
     */
    public static final String MEDIA_TYPE_YOUTUBE = "Youtube";
    public static final String MEDIA_TYPE_MP4 = "MP4";

    public static final String PAGE_TYPE_VIDEO_TEXT = "VideoText";
    public static final String PAGE_TYPE_HINH_TEXT_AUDIO = "ImageTextAudio";
    public static final String PAGE_TYPE_TEXT_AUDIO = "TextAudio";

    private String PageName;
    private String MediaType;
    private String AudioUrl;
    private String VideoUrl;
    private String MediaUrl;
    private String PageFullSizeUrl;
    private String PageThumbnailUrl;
    private String PageType;
    private String HTML;
    private PageSizeModel FullSize;

    private String LocalMediaUrl;

    public PageModel() {
    }

    /**
     * Sets every field except FullSize, which stays null, so code that reads
     * getFullSize().getWidth() on a page built this way must check for null first.
     */
    public PageModel(String pageName, String mediaType, String audioUrl, String videoUrl,
                     String mediaUrl, String pageFullSizeUrl, String pageThumbnailUrl,
                     String pageType, String html, String localMediaUrl) {
        PageName = pageName;
        MediaType = mediaType;
        AudioUrl = audioUrl;
        VideoUrl = videoUrl;
        MediaUrl = mediaUrl;
        PageFullSizeUrl = pageFullSizeUrl;
        PageThumbnailUrl = pageThumbnailUrl;
        PageType = pageType;
        HTML = html;
        LocalMediaUrl = localMediaUrl;
    }

    public String getPageName() {
        return PageName;
    }

    public String getMediaType() {
        return MediaType;
    }

    public String getAudioUrl() {
        return AudioUrl;
    }

    public String getVideoUrl() {
        return VideoUrl;
    }

    public String getMediaUrl() {
        return MediaUrl;
    }

    public String getPageFullSizeUrl() {
        return PageFullSizeUrl;
    }

    public String getPageThumbnailUrl() {
        return PageThumbnailUrl;
    }

    public String getPageType() {
        return PageType;
    }

    public String getHTML() {
        return HTML;
    }

    public PageSizeModel getFullSize() {
        return FullSize;
    }

    public String getLocalMediaUrl() {
        return LocalMediaUrl;
    }
}
