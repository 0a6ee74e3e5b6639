package org.geometerplus.android.fbreader;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * The app's Application: holds the analytics tracker the screens report their views to.
 */
public class ReaderApplication extends Application {

    // Analytics property of the app.
    private static final String TRACKING_ID = "UA-00000000-1";

    private Tracker mTracker;

    /**
     * The app's tracker, made on first use.
     */
    public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            mTracker = GoogleAnalytics.getInstance(this).newTracker(TRACKING_ID);
        }
        return mTracker;
    }
}
