package calrivo.hungkimminhcorp.Model.AdsMob;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * GetAdsList: the ads of a hub. ProviderId 1 = own image ads (Ads), 2 = AdMob units
 * (AdmobAdUnits).
 */
public class AdsProviderModel implements Serializable {

    private int ProviderId;
    private ArrayList<AdsModel> Ads;
    private ArrayList<AdmobAdUnitModel> AdmobAdUnits;

    public int getProviderId() {
        return ProviderId;
    }

    public ArrayList<AdsModel> getAds() {
        return Ads;
    }

    public ArrayList<AdmobAdUnitModel> getAdmobAdUnits() {
        return AdmobAdUnits;
    }
}
