// Stand-in for Google Play services' GoogleCloudMessaging: there is no push service here, so
// register() does no network work and returns a token made from the sender ids it is given.
package com.google.android.gms.gcm;

import android.content.Context;
import android.text.TextUtils;

public class GoogleCloudMessaging {

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging();
    }

    public String register(String... senderIds) {
        return "token-" + TextUtils.join("-", senderIds);
    }
}
