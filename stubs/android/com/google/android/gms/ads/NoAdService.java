// Part of the stand-in for the Google Mobile Ads SDK: there is no ad service here, so every load
// ends with onAdFailedToLoad(ERROR_CODE_NO_FILL), posted on the main looper as the SDK does.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

final class NoAdService {

    interface ListenerSource {
        AdListener currentListener();
    }

    private NoAdService() {
    }

    /**
     * The listener is read when the failure is delivered, not when the load starts, so a listener
     * set right after loadAd (as the banners do) still hears of it.
     */
    static void load(final ListenerSource source) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AdListener listener = source.currentListener();
                if (listener != null) {
                    listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
                }
            }
        });
    }
}
