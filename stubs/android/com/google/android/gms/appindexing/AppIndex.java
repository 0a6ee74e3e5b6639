// Stand-in for Google Play services' AppIndex: the App Indexing API a GoogleApiClient is built
// with, and its entry point. Nothing is reported to any indexing service here.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.Api;

public final class AppIndex {

    public static final Api API = new Api("AppIndex.API");

    public static final AppIndexApi AppIndexApi = new AppIndexApi();

    private AppIndex() {
    }
}
