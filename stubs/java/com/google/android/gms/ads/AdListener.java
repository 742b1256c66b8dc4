// Stand-in for Google Mobile Ads, which is not served here: only the members the game calls; no ad ever loads.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }
}
