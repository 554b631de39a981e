/*
 * Robolectric tests of the launch path and the home screen. Each test starts from
 * SplashLaunchActivity, follows the intent it starts to FBAdsActivity, and then checks the
 * permission request, the ad slots, the start card, the settings popup and the exit popup. Ads
 * here load at once and an interstitial reports its dismissal as soon as it shows, so every flow
 * is synchronous except the posted one-second dialog. Permissions, the flash feature and the
 * network are set on the shadows before launch, because home reads them as it starts.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.facebook.ads.InterstitialAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs the splash through its lifecycle, takes the intent it started, checks that it targets
     * FBAdsActivity and builds home from that same intent, as a real start would.
     */
    private FBAdsActivity launch() {
        SplashLaunchActivity splash = Robolectric.setupActivity(SplashLaunchActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FBAdsActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(FBAdsActivity.class, next).setup().get();
    }

    /**
     * Clicks one item in the most recent popup, checks that the popup closed itself, and returns
     * the intent the click started, or null if it started none.
     */
    private Intent clickInPopup(int id) {
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        popup.getContentView().findViewById(id).performClick();
        assertFalse(popup.isShowing());
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void launcherPreparesTheInterstitialAndOpensHome() {
        FBAdsActivity home = launch();
        // The load completes at once, so the ad is ready as soon as the splash's onCreate returns.
        assertTrue(SplashLaunchActivity.interstitialAd.isAdLoaded());
        assertFalse(home.isFinishing());
    }

    @Test
    public void homeAsksForMissingPermissionsAndFillsTheAdSlotsOnline() {
        FBAdsActivity home = launch();
        // Nothing is granted by default, so home asks for both permissions in one request, phone
        // state first.
        assertArrayEquals(new String[]{Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA},
                shadowOf(home).getLastRequestedPermission().requestedPermissions);
        // Online, each load hides the shimmer, each slot gains exactly one AdView, and the banner
        // placeholder goes away.
        assertEquals(View.GONE, home.findViewById(R.id.shimmer_300).getVisibility());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.nativeAds)).getChildCount());
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.ads2)).getChildCount());
        assertEquals(View.GONE, home.findViewById(R.id.banner_image).getVisibility());
        // Without FEATURE_CAMERA_FLASH, home also shows the no-flash dialog on start.
        assertEquals("Sorry, your device doesn't support flash light!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        // ShadowAlertDialog keeps its latest dialog across launches, so it is reset before the
        // second home is built.
        ShadowAlertDialog.reset();
        home = launch();
        // With both permissions granted and the flash present, the second home neither asks nor
        // warns.
        assertNull(shadowOf(home).getLastRequestedPermission());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void offlineHomeCollapsesTheAdSlotsAndShowsTheBanner() {
        // A null active network makes CheckInternet report offline.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        FBAdsActivity home = launch();
        // Offline, the shimmer and every ad container are collapsed, and only the static banner
        // image is shown.
        for (int id : new int[]{R.id.shimmer_300, R.id.nativeAds, R.id.sNativeAds, R.id.btm10, R.id.ads2}) {
            assertEquals(View.GONE, home.findViewById(id).getVisibility());
        }
        assertEquals(View.VISIBLE, home.findViewById(R.id.banner_image).getVisibility());
    }

    @Test
    public void startCardOpensOptionsAfterTheInterstitialIsDismissed() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        FBAdsActivity home = launch();
        // With the ad loaded, the click goes through FBADSDialog, so nothing starts until the
        // posted show runs.
        home.findViewById(R.id.start).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        // Moving the looper one second ahead fires the show, and its immediate dismissal opens
        // flash_options.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(flash_options.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The ad counts as loaded again after its dismissal, so the next click has one ready.
        assertTrue(SplashLaunchActivity.interstitialAd.isAdLoaded());

        // A new instance that was never loaded makes the click skip the ad and open the options at
        // once.
        SplashLaunchActivity.interstitialAd = new InterstitialAd(app, "interstitial");
        home.findViewById(R.id.start).performClick();
        assertEquals(flash_options.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsPopupOpensStoreShareAndLinks() {
        FBAdsActivity home = launch();
        String store = "https://play.google.com/store/apps/details?id=" + home.getPackageName();
        // Each item closes the popup, so the settings icon is clicked again before every item.
        home.findViewById(R.id.iv_setting).performClick();
        Intent rate = clickInPopup(R.id.rate);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals(store, rate.getDataString());

        home.findViewById(R.id.iv_setting).performClick();
        Intent share = clickInPopup(R.id.share);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        // The share text is the app name, a space, a newline, " : " and the store link.
        assertEquals(home.getString(R.string.app_name) + " \n : " + store, share.getStringExtra(Intent.EXTRA_TEXT));

        home.findViewById(R.id.iv_setting).performClick();
        assertEquals(SplashLaunchActivity.PrivacyPolicy, clickInPopup(R.id.privacy).getDataString());

        home.findViewById(R.id.iv_setting).performClick();
        assertEquals("https://play.google.com/store/apps/developer?id=" + SplashLaunchActivity.MoreApps,
                clickInPopup(R.id.more).getDataString());
    }

    @Test
    public void backShowsTheExitPopupAndOnlyOkCloses() {
        FBAdsActivity home = launch();
        // Back does not finish home; it opens the exit popup.
        home.onBackPressed();
        PopupWindow exit = shadowOf(app).getLatestPopupWindow();
        exit.getContentView().findViewById(R.id.cancel).performClick();
        assertFalse(exit.isShowing());
        // Cancel only closes the popup.
        assertFalse(home.isFinishing());

        home.onBackPressed();
        exit = shadowOf(app).getLatestPopupWindow();
        exit.getContentView().findViewById(R.id.ok).performClick();
        // Only OK finishes the screen.
        assertTrue(home.isFinishing());
    }
}
