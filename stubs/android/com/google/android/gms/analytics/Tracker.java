// Stand-in for the Google Analytics SDK's Tracker: there is no analytics service here, so a
// tracker sends nothing and keeps every hit it is sent, readable through getSentHits().
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {

    static final String TRACKING_ID = "&tid";
    static final String SCREEN_NAME = "&cd";

    private final String trackingId;
    private String screenName;
    private final List<Map<String, String>> sentHits = new ArrayList<>();

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** Kept and added to every hit sent after this, until set again. */
    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Keeps a copy of the hit with the tracker's own values (tracking id, current screen name)
     * added, as a hit on the wire would carry them. Values in the hit itself win.
     */
    public synchronized void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>();
        if (trackingId != null) {
            hit.put(TRACKING_ID, trackingId);
        }
        if (screenName != null) {
            hit.put(SCREEN_NAME, screenName);
        }
        if (params != null) {
            hit.putAll(params);
        }
        sentHits.add(Collections.unmodifiableMap(hit));
    }

    /** The hits sent so far, oldest first. */
    public synchronized List<Map<String, String>> getSentHits() {
        return Collections.unmodifiableList(new ArrayList<>(sentHits));
    }
}
