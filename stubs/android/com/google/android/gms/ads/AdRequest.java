// Stand-in for the Google Mobile Ads SDK's AdRequest and its Builder: a request carries nothing,
// since there is no ad service to send it to. Holds the error code the stand-in ads report.
package com.google.android.gms.ads;

public class AdRequest {

    /** The code a load reports: no ad came back, because there is no ad service here. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {

        public Builder() {
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
