// Stand-in for the Google Mobile Ads SDK's InterstitialAd: no ad service here, so a load reports
// onAdFailedToLoad to the listener on the main looper; nothing is ever loaded, so show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    private static final String TAG = "InterstitialAd";

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null) {
            throw new IllegalStateException("InterstitialAd ad unit id is already set");
        }
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adUnitId == null) {
            throw new IllegalStateException("InterstitialAd needs its ad unit id before loadAd");
        }
        NoAdService.load(new NoAdService.ListenerSource() {
            @Override
            public AdListener currentListener() {
                return adListener;
            }
        });
    }

    /** Never true: without an ad service no load succeeds. */
    public boolean isLoaded() {
        return false;
    }

    /** Like showing an ad that has not loaded: nothing is shown. */
    public void show() {
        Log.w(TAG, "show() called with no ad loaded");
    }
}
