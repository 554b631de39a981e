/*
 * Runs once at launch. onCreate builds the static interstitialAd and starts its load, opens
 * FBAdsActivity and finishes. The static helpers let any screen fill its ad slots: each one
 * creates an AdView, adds it to the given container, sets a listener that swaps shimmer,
 * placeholder and slots, and only then loads. FBADSDialog relies on onCreate here having created
 * interstitialAd first, and its later show is what the caller's listener hears about.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * Launcher. It creates the interstitial shared by every screen, starts its load and opens the
 * home screen. It also holds the links of the home popup and the ad helpers the screens call.
 */
public class SplashLaunchActivity extends AppCompatActivity {
    /**
     * Static and shared, so every screen shows this one instance; it stays null until onCreate
     * here has run, and the tests replace it freely.
     */
    public static InterstitialAd interstitialAd;
    public static String PrivacyPolicy = "https://example.com/privacy-policy";
    public static String MoreApps = "Bellarix";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each launch builds a fresh instance that replaces any earlier one, and the load starts
        // now so an ad can be ready by the time a screen asks for it.
        interstitialAd = new InterstitialAd(getApplicationContext(), "interstitial");
        interstitialAd.loadAd();
        startActivity(new Intent(this, FBAdsActivity.class));
        // Finishing takes the splash off the back stack, so back from home does not return to it.
        finish();
    }

    /**
     * Loads a native ad into nativeAds with the shimmer running meanwhile. On an error the slot
     * is collapsed and the static banner image shown, as the callers do offline.
     */
    public static void NativeAdsFB(Activity activity, final RelativeLayout nativeAds, final RelativeLayout sNativeAds,
                                   final ShimmerFrameLayout shimmer, final ImageView bannerImage) {
        shimmer.startShimmer();
        AdView adView = new AdView(activity, "native");
        nativeAds.addView(adView);
        // The listener is set before loadAd because a load may report back at once, and a listener
        // set afterwards would miss that call.
        adView.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                shimmer.stopShimmer();
                shimmer.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                shimmer.stopShimmer();
                shimmer.setVisibility(View.GONE);
                nativeAds.setVisibility(View.GONE);
                sNativeAds.setVisibility(View.GONE);
                // The static banner image takes the place of the collapsed native slots; on
                // success it is left as it was.
                bannerImage.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd();
    }

    /**
     * Loads a banner into ads2 over the placeholder image; on an error both containers are
     * collapsed, as the callers do offline.
     */
    public static void FbBanner(Activity activity, final RelativeLayout btm10, final RelativeLayout ads2, final ImageView bannerads) {
        AdView adView = new AdView(activity, "banner");
        ads2.addView(adView);
        adView.setAdListener(new AbstractAdListener() {
            @Override
            public void onAdLoaded(Ad ad) {
                // On success only the placeholder is hidden; btm10 and ads2 stay visible.
                bannerads.setVisibility(View.GONE);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                btm10.setVisibility(View.GONE);
                ads2.setVisibility(View.GONE);
            }
        });
        adView.loadAd();
    }

    /**
     * Shows a short loading dialog, then the interstitial. The show is posted, so the listener
     * that the caller sets right after this call is the one told of the dismissal.
     */
    public static void FBADSDialog(Activity activity) {
        final ProgressDialog dialog = ProgressDialog.show(activity, null, "Loading Ad...");
        // A Handler on the main looper runs dismiss and show on the UI thread after 1000 ms,
        // whichever thread made the call.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                // The dialog is closed before show so that it does not sit over the ad.
                dialog.dismiss();
                interstitialAd.show();
            }
        }, 1000);
    }
}
