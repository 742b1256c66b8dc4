// Stand-in for Google Mobile Ads, which is not served here: only the members the game calls; no ad ever loads.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** The banner's place in the layout; it stays empty. */
public class AdView extends FrameLayout {
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Does nothing, unlike the library, which fetches and shows a banner.
     */
    public void loadAd(AdRequest request) {
    }
}
