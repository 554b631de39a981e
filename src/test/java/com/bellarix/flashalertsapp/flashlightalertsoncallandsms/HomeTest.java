package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    @Test
    public void launcherPreparesTheInterstitialAndOpensHome() {
        SplashLaunchActivity splash = Robolectric.setupActivity(SplashLaunchActivity.class);
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(FBAdsActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(SplashLaunchActivity.interstitialAd.isAdLoaded());
        assertTrue(splash.isFinishing());
    }
}
