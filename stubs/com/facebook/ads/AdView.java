package com.facebook.ads;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Stand-in for the ad service's SDK, with no network: a view whose load delivers a blank ad at
 * once and tells the listener.
 */
public class AdView extends RelativeLayout implements Ad {
    private AbstractAdListener listener;

    public AdView(Context context, String placementId) {
        super(context);
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        // Succeeds at once, whereas the SDK loads asynchronously over the network.
        listener.onAdLoaded(this);
    }
}
