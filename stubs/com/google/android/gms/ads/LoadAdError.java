// Stand-in for the Google Mobile Ads SDK, which no package registry here serves: it serves no ad.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
