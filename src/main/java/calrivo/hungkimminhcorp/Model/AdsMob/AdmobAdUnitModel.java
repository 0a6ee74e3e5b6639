package calrivo.hungkimminhcorp.Model.AdsMob;

import java.io.Serializable;

/**
 * An AdMob unit: a banner unit when IsBannerAd, otherwise an interstitial one.
 */
public class AdmobAdUnitModel implements Serializable {

    private boolean IsBannerAd;
    private String AdUnitId;

    public boolean isIsBannerAd() {
        return IsBannerAd;
    }

    public String getAdUnitId() {
        return AdUnitId;
    }
}
