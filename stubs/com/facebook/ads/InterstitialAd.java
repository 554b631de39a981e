package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad service's SDK, with no network: a load delivers a blank ad at once, and
 * show tells the listener that the ad was displayed and then dismissed, after which it must be
 * loaded again.
 */
public class InterstitialAd implements Ad {
    private AbstractAdListener listener = new AbstractAdListener() {
    };
    private boolean loaded;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(AbstractAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        loaded = true;
        listener.onAdLoaded(this);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        listener.onInterstitialDisplayed(this);
        // Dismisses right after display, whereas in the SDK dismissal waits for the user.
        listener.onInterstitialDismissed(this);
    }
}
