package calrivo.hungkimminhcorp.Model.AdsMob;

import java.io.Serializable;

/**
 * One own ad: AdTypeId 1 is an image (Content is its URL), LinkUrl is opened on a tap.
 */
public class AdsModel implements Serializable {

    private int PlacementId;
    private int AdTypeId;
    private String Content;
    private String LinkUrl;

    public int getPlacementId() {
        return PlacementId;
    }

    public int getAdTypeId() {
        return AdTypeId;
    }

    public String getContent() {
        return Content;
    }

    public String getLinkUrl() {
        return LinkUrl;
    }
}
