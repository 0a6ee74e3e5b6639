// Stand-in for Google Play services' AppIndexApi: with no indexing service here, ending a view
// only checks that the client can use the App Indexing API, and reports nothing.
package com.google.android.gms.appindexing;

import com.google.android.gms.common.api.GoogleApiClient;

public final class AppIndexApi {

    AppIndexApi() {
    }

    public void end(GoogleApiClient client, Action action) {
        if (client == null || action == null) {
            throw new IllegalArgumentException("client and action must not be null");
        }
        if (!client.hasConnectedApi(AppIndex.API)) {
            throw new IllegalStateException("GoogleApiClient is not connected with AppIndex.API");
        }
    }
}
