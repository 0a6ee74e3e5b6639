package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;

/**
 * A banner of a menu: an image and the address opened when it is tapped.
 */
public class AppBannerModel implements Serializable {

    private String ImageUrl;
    private String LinkUrl;

    public String getImageUrl() {
        return ImageUrl;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }
}
