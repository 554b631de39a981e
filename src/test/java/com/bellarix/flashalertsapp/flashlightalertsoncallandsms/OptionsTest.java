/*
 * Robolectric tests of flash_options and the two alert settings screens. They check what the
 * screens show, what they write to the default SharedPreferences and which screen each button
 * opens. Before each test the splash runs, so interstitialAd exists and is loaded, and both
 * permissions are granted. Values saved by one screen persist within a test, so a freshly built
 * screen is used to check that they are read back.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.preference.PreferenceManager;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.facebook.ads.InterstitialAd;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the screens write, so a save can be read here right after the
     * control changes.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);

    @Before
    public void launchTheApp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        // The started intent is taken off the shared queue, so later getNextStartedActivity calls
        // see only this test's starts.
        shadowOf(Robolectric.setupActivity(SplashLaunchActivity.class)).getNextStartedActivity();
    }

    private String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    // A device delivers the sticky battery broadcast after onCreate; Robolectric would deliver a
    // sticky one inside registerReceiver, so it is sent once the screen is up.
    private flash_options openOptions(Intent battery) {
        flash_options options = Robolectric.setupActivity(flash_options.class);
        app.sendBroadcast(battery);
        // Idling delivers the broadcast to the receiver that the screen registered.
        ShadowLooper.idleMainLooper();
        return options;
    }

    @Test
    public void optionsShowAndSaveCallSwitchBatteryThresholdAndLevel() {
        // Level 90 of scale 200 gives 45%, which the screen shows and also stores as
        // battery_slevel.
        flash_options options = openOptions(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 90).putExtra(BatteryManager.EXTRA_SCALE, 200));
        Switch call = options.findViewById(R.id.simpleSwitch1);
        // With nothing saved, the call switch starts on and the threshold starts at 15%.
        assertTrue(call.isChecked());
        assertFalse(options.findViewById(R.id.simpleSwitch2).isEnabled());
        assertEquals("15%", text(options, R.id.set_battery));
        assertEquals("45%", text(options, R.id.tv_percentage));
        assertEquals(45, prefs.getInt("battery_slevel", 0));

        // Each control saves at once; there is no separate save step.
        call.performClick();
        ((SeekBar) options.findViewById(R.id.seekBar_battery)).setProgress(30);
        assertFalse(prefs.getBoolean("call", true));
        assertEquals(30, prefs.getInt("battery", 0));
        assertEquals("30%", text(options, R.id.set_battery));

        // A broadcast without level or scale shows and stores -1, while the call switch and
        // threshold come back from preferences.
        options = openOptions(new Intent(Intent.ACTION_BATTERY_CHANGED));
        assertFalse(((Switch) options.findViewById(R.id.simpleSwitch1)).isChecked());
        assertEquals("30%", text(options, R.id.set_battery));
        assertEquals("-1%", text(options, R.id.tv_percentage));
        assertEquals(-1, prefs.getInt("battery_slevel", 0));
    }

    @Test
    public void optionButtonsOpenTheirScreensAtOnceOrAfterTheInterstitial() {
        int[] buttons = {R.id.callalert, R.id.smsalert, R.id.flashtest};
        Class<?>[] screens = {CallActvity_Settings.class, SmsAct_Settings.class, Flashtest_Check.class};
        // Every click here goes through the one-second dialog, and the loop relies on the ad being
        // loaded again after each dismissal.
        flash_options options = Robolectric.setupActivity(flash_options.class);
        for (int i = 0; i < buttons.length; i++) {
            options.findViewById(buttons[i]).performClick();
            // Nothing starts until the posted show runs.
            assertNull(shadowOf(options).getNextStartedActivity());
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            assertEquals(screens[i].getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        }
        // An instance that was never loaded makes each button open its screen at once.
        SplashLaunchActivity.interstitialAd = new InterstitialAd(app, "interstitial");
        for (int i = 0; i < buttons.length; i++) {
            options.findViewById(buttons[i]).performClick();
            assertEquals(screens[i].getName(), shadowOf(options).getNextStartedActivity().getComponent().getClassName());
        }
        // Back simply finishes the options screen.
        options.onBackPressed();
        assertTrue(options.isFinishing());
    }

    /**
     * Used for both settings screens: suffix is what the screen appends to each key, "" for calls
     * and "s" for SMS.
     */
    private void checkAlertSettings(Class<? extends SmsAct_Settings> screen, String suffix) {
        SmsAct_Settings settings = Robolectric.setupActivity(screen);
        for (int id : new int[]{R.id.ringmode, R.id.vibratemode, R.id.silentemode}) {
            // With nothing saved, all three mode switches start on, the blink time at 300ms and
            // the count at 3.
            assertTrue(((Switch) settings.findViewById(id)).isChecked());
        }
        assertEquals("300ms", text(settings, R.id.time));
        assertEquals("3 Blinks", text(settings, R.id.num_blinks));

        settings.findViewById(R.id.vibratemode).performClick();
        ((SeekBar) settings.findViewById(R.id.seekBar_timeoblink)).setProgress(400);
        ((SeekBar) settings.findViewById(R.id.seekBar_numofblinks)).setProgress(5);
        // Progress 400 is saved as 500 ms and progress 5 as 6 blinks.
        assertFalse(prefs.getBoolean("vibrate" + suffix, true));
        assertEquals(500, prefs.getInt("blinktime" + suffix, 0));
        assertEquals(6, prefs.getInt("noofblinks" + suffix, 0));
        settings.onBackPressed();
        assertTrue(settings.isFinishing());

        // A new screen reads the saved values back.
        settings = Robolectric.setupActivity(screen);
        assertFalse(((Switch) settings.findViewById(R.id.vibratemode)).isChecked());
        assertEquals("500ms", text(settings, R.id.time));
        assertEquals("6 Blinks", text(settings, R.id.num_blinks));
    }

    @Test
    public void callSettingsSaveUnderTheKeysTheCallReceiverReads() {
        checkAlertSettings(CallActvity_Settings.class, "");
        // The call screen writes no suffixed key.
        assertFalse(prefs.contains("vibrates"));
    }

    @Test
    public void smsSettingsSaveUnderTheirOwnKeys() {
        checkAlertSettings(SmsAct_Settings.class, "s");
        assertFalse(prefs.contains("vibrate"));
    }
}
