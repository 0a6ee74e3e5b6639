// Stand-in for the Google Mobile Ads SDK's AdListener: the callbacks an ad reports to. With no
// ad service here, AdView and InterstitialAd only ever call onAdFailedToLoad.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
