// Stand-in for Google Mobile Ads, which is not served here: only the members the game calls; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    /**
     * The listener is dropped, so onAdClosed never fires, unlike the library.
     */
    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
    }

    /** Never: no ad loads here. */
    public boolean isLoaded() {
        return false;
    }

    public void show() {
    }
}
