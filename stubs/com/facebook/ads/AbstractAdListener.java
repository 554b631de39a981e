/*
 * Unlike the SDK's listener, this one lacks onAdClicked and onLoggingImpression.
 */
package com.facebook.ads;

/**
 * Stand-in for the ad service's SDK: a listener whose callbacks do nothing until overridden.
 */
public abstract class AbstractAdListener {

    public void onError(Ad ad, AdError adError) {
    }

    public void onAdLoaded(Ad ad) {
    }

    public void onInterstitialDisplayed(Ad ad) {
    }

    public void onInterstitialDismissed(Ad ad) {
    }
}
