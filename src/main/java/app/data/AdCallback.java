/*
 * Receives the full-screen ad events for the interstitial held on the owner callback's screen.
 * Dismissal or a failure to show clears that screen's interstitialAd field; a shown ad is only
 * logged.
 */
package app.data;

import android.util.Log;

import com.calvetix.personalaccountant.Files;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

public class AdCallback extends FullScreenContentCallback {
    /**
     * Gives access to the screen whose interstitialAd field is cleared.
     */
    public final Files.AdLoadCallback owner;

    public AdCallback(Files.AdLoadCallback callback) {
        this.owner = callback;
    }

    @Override
    public void onAdDismissedFullScreenContent() {
        this.owner.files.interstitialAd = null;
        Log.d("TAG", "The ad was dismissed.");
    }

    @Override
    public void onAdFailedToShowFullScreenContent(AdError error) {
        this.owner.files.interstitialAd = null;
        Log.d("TAG", "The ad failed to show.");
    }

    @Override
    public void onAdShowedFullScreenContent() {
        Log.d("TAG", "The ad was shown.");
    }
}
