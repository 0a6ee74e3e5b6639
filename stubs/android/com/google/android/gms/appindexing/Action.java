// Stand-in for Google Play services' appindexing Action: what a user does in the app (viewing a
// page), described by a type, a name, a web URL and an app URI. Nothing reports it anywhere here.
package com.google.android.gms.appindexing;

import android.net.Uri;

public final class Action {

    public static final String TYPE_VIEW = "http://schema.org/ViewAction";

    private final String type;
    private final String name;
    private final Uri webUrl;
    private final Uri appUri;

    private Action(String type, String name, Uri webUrl, Uri appUri) {
        this.type = type;
        this.name = name;
        this.webUrl = webUrl;
        this.appUri = appUri;
    }

    public static Action newAction(String type, String name, Uri webUrl, Uri appUri) {
        if (type == null || name == null || appUri == null) {
            throw new IllegalArgumentException("type, name and appUri must not be null");
        }
        return new Action(type, name, webUrl, appUri);
    }

    @Override
    public String toString() {
        return type + " " + name + " " + appUri + (webUrl != null ? " " + webUrl : "");
    }
}
