// Stand-in for the Google Mobile Ads SDK, which no package registry here serves: it serves no ad.
package com.google.android.gms.ads;

public class AdRequest {
    /** The error code of a request that found no ad to serve. */
    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
