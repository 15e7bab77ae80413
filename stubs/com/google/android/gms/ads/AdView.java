// A stand-in for the ad SDK's banner AdView: the ad service is not rebuilt here (see README).
// With no ad network, a load completes at once with a blank ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The SDK instead fetches its ad asynchronously from the network.
     */
    public void loadAd(AdRequest request) {
        removeAllViews();
        addView(new View(getContext()));
    }
}
