package calrivo.hungkimminhcorp.Model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One menu item of a hub. ItemType: 0 separator, 1 book set (ReferenceItemId = BookSetId),
 * 2 blog (ReferenceItemId = project id), 3 social link (see SocialType / SocialLink),
 * 4 single book (ReferenceItemId = BookId).
 */
public class AppMenuModel implements Serializable {

    private int ItemId;
    private String ItemName;
    private int ItemType;
    private int SortId;
    private int ReferenceItemId;
    private String SocialType;
    private String SocialLink;
    private ArrayList<AppBannerModel> Banners;

    public int getItemId() {
        return ItemId;
    }

    public String getItemName() {
        return ItemName;
    }

    public int getItemType() {
        return ItemType;
    }

    public int getSortId() {
        return SortId;
    }

    public int getReferenceItemId() {
        return ReferenceItemId;
    }

    public String getSocialType() {
        return SocialType;
    }

    public String getSocialLink() {
        return SocialLink;
    }

    public ArrayList<AppBannerModel> getBanners() {
        return Banners;
    }
}
