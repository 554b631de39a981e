/*
 * Robolectric tests of the torch features: the blink test screen, the on/off flashlight screen and
 * the incoming-call receiver. Each test begins with both permissions granted and the flash feature
 * present, and noFlashOnDevice withdraws the feature partway through. Blinking runs on the main
 * looper, so countBlinks steps that looper by the blink delay and reads the fields the screen and
 * the receiver expose: flashOn or torchOn, blinking, camera, handler and blinkRunnable. The call
 * tests set the phone state through the TelephonyManager and AudioManager shadows, then find the
 * receiver among those registered on the application.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class TorchTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The message of the no-flash dialog, shared by both screens.
     */
    private final String noFlash = "Sorry, your device doesn't support flash light!";

    @Before
    public void deviceWithFlash() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private void noFlashOnDevice() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false);
    }

    /** Steps the main looper by delay ms until blinking stops, counting the times the torch went on. */
    private int countBlinks(long delay, BooleanSupplier torchOn, BooleanSupplier blinking) {
        int blinks = 0;
        boolean wasOn = false;
        // Runs whatever is already due, so a blink that starts on the click is seen before the
        // first step.
        ShadowLooper.idleMainLooper();
        // Capped at 100 steps so a run that never stops cannot hang the test; the count is then
        // whatever was seen so far.
        for (int step = 0; step < 100 && blinking.getAsBoolean(); step++) {
            // Counts rising edges only, so a torch left on across several steps counts once: on,
            // on, off, on over four steps gives 2.
            if (torchOn.getAsBoolean() && !wasOn) {
                blinks++;
            }
            wasOn = torchOn.getAsBoolean();
            ShadowLooper.idleMainLooper(delay, TimeUnit.MILLISECONDS);
        }
        return blinks;
    }

    @Test
    public void flashTestBlinksTheChosenCountThenStopsAndFreesTheCamera() {
        Flashtest_Check check = Robolectric.setupActivity(Flashtest_Check.class);
        ((SeekBar) check.findViewById(R.id.seekBar_numofblinks)).setProgress(1);
        ((SeekBar) check.findViewById(R.id.seekBar_timeoblink)).setProgress(90);
        // On this screen progress 1 shows as 2blinks and progress 90 as 100ms.
        assertEquals("2blinks", ((TextView) check.findViewById(R.id.num_blinks)).getText().toString());
        assertEquals("100ms", ((TextView) check.findViewById(R.id.time)).getText().toString());

        // A second run checks that a finished run leaves the screen ready to start again.
        for (int run = 0; run < 2; run++) {
            check.findViewById(R.id.btnSubmit).performClick();
            assertEquals(2, countBlinks(100, () -> check.flashOn, () -> check.blinking));
            assertFalse(check.blinking);
            assertFalse(check.flashOn);
            // The camera is released at the end of every run.
            assertTrue(shadowOf(check.camera).isReleased());
        }

        noFlashOnDevice();
        check.findViewById(R.id.btnSubmit).performClick();
        // With the feature gone, submit shows the dialog and no run starts.
        assertEquals(noFlash, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(check.blinking);
    }

    @Test
    public void flashTestRestartsOnASecondSubmitAndStopsWhenLeft() {
        ActivityController<Flashtest_Check> screen = Robolectric.buildActivity(Flashtest_Check.class).setup();
        Flashtest_Check check = screen.get();
        View submit = check.findViewById(R.id.btnSubmit);
        submit.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // A submit in the middle of a run starts it again, with one loop.
        submit.performClick();
        // Counted from the restart at the default 300 ms step, a single clean run gives 4 blinks.
        assertEquals(4, countBlinks(300, () -> check.flashOn, () -> check.blinking));

        submit.performClick();
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        // Leaving the screen in the middle of a run ends it.
        screen.destroy();
        // After destroy, no blink step is left queued on the handler.
        assertFalse(check.handler.hasCallbacks(check.blinkRunnable));
    }

    @Test
    public void flashlightStartAndStopSwitchTheTorch() {
        CameraManager cameras = (CameraManager) app.getSystemService(Context.CAMERA_SERVICE);
        Flashlight_Switch_Act light = Robolectric.setupActivity(Flashlight_Switch_Act.class);
        View start = light.findViewById(R.id.buttonStart);
        View stop = light.findViewById(R.id.buttonStop);
        // Before CameraManager has any camera, start does nothing and the start button stays
        // shown.
        start.performClick();
        assertEquals(View.VISIBLE, start.getVisibility());

        // Registering camera "0" gives the torch something to switch.
        shadowOf(cameras).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        start.performClick();
        assertTrue(shadowOf(cameras).getTorchMode("0"));
        // The buttons swap, so only the action that applies is offered.
        assertEquals(View.GONE, start.getVisibility());
        assertEquals(View.VISIBLE, stop.getVisibility());
        stop.performClick();
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(View.VISIBLE, start.getVisibility());
        assertEquals(View.GONE, stop.getVisibility());

        noFlashOnDevice();
        // A missing flash feature shows the dialog instead of turning camera 0 on.
        start.performClick();
        assertEquals(noFlash, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(shadowOf(cameras).getTorchMode("0"));
        assertEquals(View.VISIBLE, start.getVisibility());
    }

    @Test
    public void flashlightAsksForTheCamera() {
        // Only the camera is denied, to show that this screen asks for it.
        shadowOf(app).denyPermissions(Manifest.permission.CAMERA);
        Flashlight_Switch_Act light = Robolectric.setupActivity(Flashlight_Switch_Act.class);
        assertEquals(Manifest.permission.CAMERA, shadowOf(light).getLastRequestedPermission().requestedPermissions[0]);
    }

    /**
     * Sets the state that the TelephonyManager shadow reports; the shadow also notifies listeners
     * registered with it, so a later change reaches the receiver without a broadcast.
     */
    private void callState(int state) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state);
    }

    /**
     * Simulates a ringing call: it sets the ringer mode, sets the RINGING state, sends the
     * phone-state broadcast and runs the looper, then returns the last Incoming_CallState_Receiver
     * registered on the application, or null if none is.
     */
    private Incoming_CallState_Receiver ring(int ringerMode) {
        ((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setRingerMode(ringerMode);
        callState(TelephonyManager.CALL_STATE_RINGING);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        ShadowLooper.idleMainLooper();
        Incoming_CallState_Receiver receiver = null;
        // The receiver is looked up rather than created here, so it is the same instance that the
        // broadcast reached.
        for (ShadowApplication.Wrapper wrapper : shadowOf(app).getRegisteredReceivers()) {
            BroadcastReceiver registered = wrapper.getBroadcastReceiver();
            if (registered instanceof Incoming_CallState_Receiver) {
                receiver = (Incoming_CallState_Receiver) registered;
            }
        }
        return receiver;
    }

    @Test
    public void ringingCallBlinksTheSavedCountThenFreesTheCamera() {
        // A battery_slevel of 16 sits just above the default threshold of 15, so the battery rule
        // allows the flash.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("blinktime", 200).putInt("noofblinks", 4).putInt("battery_slevel", 16).commit();
        Incoming_CallState_Receiver receiver = ring(AudioManager.RINGER_MODE_NORMAL);
        Camera camera = receiver.camera;
        // The saved values give 4 blinks, 200 ms apart.
        assertEquals(4, countBlinks(200, () -> receiver.torchOn, () -> receiver.blinking));
        assertFalse(receiver.torchOn);
        assertTrue(shadowOf(camera).isReleased());
        // The receiver drops its camera after releasing it, so the next call opens a new one.
        assertNull(receiver.camera);
        assertFalse(receiver.handler.hasCallbacks(receiver.blinkRunnable));
    }

    @Test
    public void theNextCallFlashesAgain() {
        // Answered with the torch on.
        Incoming_CallState_Receiver receiver = ring(AudioManager.RINGER_MODE_NORMAL);
        // Lets the first blink step run, so the torch is on when the call is answered.
        ShadowLooper.idleMainLooper();
        callState(TelephonyManager.CALL_STATE_OFFHOOK);
        // A waiting call rings to the same listener, with no new broadcast.
        callState(TelephonyManager.CALL_STATE_RINGING);
        // The waiting call gets the default 3 blinks, so answering with the torch on left nothing
        // behind that blocks a new run.
        assertEquals(3, countBlinks(300, () -> receiver.torchOn, () -> receiver.blinking));
        callState(TelephonyManager.CALL_STATE_IDLE);
        // Missed with the torch on, then the next call.
        ring(AudioManager.RINGER_MODE_NORMAL);
        ShadowLooper.idleMainLooper();
        callState(TelephonyManager.CALL_STATE_IDLE);
        // The blinks are counted on the first receiver, so that same instance handles every call.
        ring(AudioManager.RINGER_MODE_NORMAL);
        assertEquals(3, countBlinks(300, () -> receiver.torchOn, () -> receiver.blinking));
    }

    @Test
    public void answeringOrEndingTheCallStopsTheBlinking() {
        ShadowLooper mainLooper = shadowOf(Looper.getMainLooper());
        // Answering (OFFHOOK) and ending (IDLE) must each stop the run in the same way.
        for (int state : new int[]{TelephonyManager.CALL_STATE_OFFHOOK, TelephonyManager.CALL_STATE_IDLE}) {
            // Vibrate mode with nothing saved still flashes.
            Incoming_CallState_Receiver receiver = ring(AudioManager.RINGER_MODE_VIBRATE);
            ShadowLooper.idleMainLooper();
            Camera camera = receiver.camera;
            assertFalse(shadowOf(camera).isReleased());
            assertTrue(receiver.blinking);
            // A queued blink step shows up as a nonzero next scheduled time.
            assertFalse(Duration.ZERO.equals(mainLooper.getNextScheduledTaskTime()));
            callState(state);
            assertFalse(receiver.blinking);
            assertTrue(shadowOf(camera).isReleased());
            // Duration.ZERO here means nothing is left queued on the main looper.
            assertEquals(Duration.ZERO, mainLooper.getNextScheduledTaskTime());
        }
        // After both stops, a new ring still opens a camera and keeps it in use.
        assertFalse(shadowOf(ring(AudioManager.RINGER_MODE_VIBRATE).camera).isReleased());
    }

    /**
     * No flash means no run started and no camera ever opened.
     */
    private void assertNoFlash(Incoming_CallState_Receiver receiver) {
        assertFalse(receiver.blinking);
        assertNull(receiver.camera);
    }

    @Test
    public void noCallFlashWhenTheSettingsForbidIt() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Each case clears the earlier setting first, so one rule is tested at a time; here the
        // call switch is off.
        prefs.edit().putBoolean("call", false).commit();
        assertNoFlash(ring(AudioManager.RINGER_MODE_NORMAL));
        // With silent set to false, a call in silent ringer mode gives no flash.
        prefs.edit().clear().putBoolean("silent", false).commit();
        assertNoFlash(ring(AudioManager.RINGER_MODE_SILENT));
        // A level equal to the threshold counts as too low: 15 against 15 forbids the flash, while
        // 16 above allows it.
        prefs.edit().clear().putInt("battery", 15).putInt("battery_slevel", 15).commit();
        assertNoFlash(ring(AudioManager.RINGER_MODE_NORMAL));
    }
}
