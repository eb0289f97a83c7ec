// Stand-in for AdMob's banner AdView (an ad service, not rebuilt): an empty view that takes a request
// and fetches nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Ignores the request, unlike AdMob's view, which fetches a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
