// Stand-in for Google Mobile Ads, which is not served here: only the members the game calls; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

public class MobileAds {
    /**
     * Never calls the listener, unlike the library, which reports completion.
     */
    public static void initialize(Context context, OnInitializationCompleteListener listener) {
    }
}
