/*
 * Flashes the camera torch when a phone call rings, using settings loaded from default shared
 * preferences. Each broadcast reloads those settings into fields and registers an inner
 * CallStateListener with the telephony service. That listener shares the receiver's handler,
 * camera and flags. On RINGING it checks the call toggle, the saved battery level and the current
 * ringer mode, and may call triggerAlert, which opens the camera and posts blinkRunnable. The
 * runnable toggles the torch every blinkDelay ms and releases the camera after blinkTotal
 * on-phases, while OFFHOOK or IDLE cancel the loop early and release the camera too.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.media.AudioManager;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

public class Incoming_CallState_Receiver extends BroadcastReceiver {


    // Variables
    public Context context;
    /**
     * Parameters of the open camera. turnOnFlash and turnOffFlash do nothing while this is null,
     * so a failed open leaves the torch untouched.
     */
    Camera.Parameters cameraParams;
    /**
     * Created in the constructor, so it posts blinkRunnable to the looper of the thread that built
     * the receiver.
     */
    public Handler handler;
    /**
     * Counts runnable executions since startBlinking reset it. Each tick toggles the torch once,
     * so two ticks make one blink.
     */
    int tickCount = 0;
    long blinkDelay;
    /**
     * onReceive copies blinkCount and blinkTime into blinkTotal and blinkDelay, and the runnable
     * reads only those copies.
     */
    int blinkCount, blinkTime, blinkTotal;
    public Camera camera;
    public boolean blinking;
    /**
     * Records whether the torch was last switched on. The runnable uses it to choose the next
     * toggle, and every stop path clears it.
     */
    public boolean torchOn;
    AudioManager audioManager;
    /**
     * batteryThreshold is the minimum level set on the options screen; batteryLevel is read again
     * on each RINGING state.
     */
    int flashType, batteryLevel, batteryThreshold;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    // Toggles
    Boolean silentEnabled;
    Boolean vibrateEnabled;
    Boolean ringEnabled;
    /**
     * Master toggle for call alerts; the three ringer-mode toggles only matter while it is true.
     */
    Boolean callEnabled;

    public Incoming_CallState_Receiver() {
        // The handler must exist before any listener can post or remove blinkRunnable.
        handler = new Handler();
        blinking = false;

    }

    // Whether the device has a camera flash
    private boolean hasFlash;
    private boolean active = true;
    private boolean ready = true;


    // OPENING CAMERA--------
    private void openCamera() {
        // Opens only when no camera is held, so a second ringing event reuses the open camera
        // instead of opening it again.
        if (camera == null) {
            try {

                // Camera.open() takes the first back-facing camera. Any failure leaves camera
                // null, and the blink loop then toggles nothing.
                camera = Camera.open();
                cameraParams = camera.getParameters();

            } catch (Exception ignored) {
            }
        }

    }

    // TURNING ON FLASHLIGHT
    public void turnOnFlash() {
        try {
            // The torchOn check makes repeated calls no-ops. The parameters are re-read from the
            // camera before the flash mode is changed.
            if (!torchOn && camera != null && cameraParams != null) {
                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                camera.setParameters(cameraParams);
                camera.startPreview();
                torchOn = true;
            }

        } catch (Exception ignored) {
        }
    }

    // TURNING OFF FLASHLIGHT
    public void turnOffFlash() {
        try {
            if (torchOn && camera != null && cameraParams != null) {

                cameraParams = camera.getParameters();
                cameraParams.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParams);
                camera.stopPreview();
                torchOn = false;

            }

        } catch (Exception ignored) {
        }


    }

    // START FLASH BLINKING----------------

    private void startBlinking() {
        try {
            // Resetting tickCount restarts the count for every alert. The first toggle runs as
            // soon as the handler's queue reaches it, not after blinkDelay.
            blinking = true;
            tickCount = 0;
            handler.post(blinkRunnable);

        } catch (Exception ignored) {
        }
    }


    // BLINK LOGIC =========
    public final Runnable blinkRunnable = new Runnable() {
        @Override
        public void run() {

            // The count is taken before the blinking check, so ticks that arrive after a stop
            // still advance it until startBlinking resets it.
            tickCount++;

            if (blinking) {
                try {
                    // Doubled because each blink needs one on tick and one off tick.
                    if (tickCount >= blinkTotal * 2) {

                        // Enough blinks: stop the loop and free the camera, which turns the torch
                        // off, and clear it so the next alert opens a new one
                        blinking = false;
                        handler.removeCallbacks(blinkRunnable);
                        torchOn = false;
                        // blinking is already false here. If release throws, the catch falls
                        // through to one more re-post, and that next tick sees blinking false and
                        // posts nothing.
                        camera.release();
                        camera = null;
                        return;
                    }

                } catch (Exception ignored) {
                }

                if (torchOn) {
                    turnOffFlash();

                } else {

                    turnOnFlash();
                }

                try {
                    // Re-posting comes last, so the loop continues only while blinking was true at
                    // the start of this tick.
                    handler.postDelayed(blinkRunnable, blinkDelay);
                } catch (Exception ignored) {
                }
            }
        }
    };

    // Checks for a flash, then opens the camera and starts blinking
    public void triggerAlert() {
        try {
            // Devices without FEATURE_CAMERA_FLASH get a dialog and no camera is opened. Any
            // exception, including one from showing the dialog, is swallowed.
            hasFlash = context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
            if (!hasFlash) {

                AlertDialog alert = new AlertDialog.Builder(context).create();
                alert.setTitle("Error");
                alert.setMessage("Sorry, your device doesn't support flash light!");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
                return;

            }
            // The camera is opened before blinking starts, so the first tick has a camera to
            // toggle.
            openCamera();
            startBlinking();
        } catch (Exception ignored) {
        }

    }

    /**
     * Non-static inner class, so its handlers act on the enclosing receiver's handler, camera and
     * flags.
     */
    public class CallStateListener extends PhoneStateListener {


        private Context listenerContext;

        /**
         * Keeps the context so it can reach the telephony service when it unregisters itself on
         * IDLE.
         */
        public CallStateListener(Context context) {
            super();
            Log.i("", "PhoneListener constructor");
            listenerContext = context;
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {

            // IDLE (call ended) and OFFHOOK (call answered) both stop the pending blink and
            // release and clear the camera. IDLE also ends this listener.
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    handler.removeCallbacks(blinkRunnable);
                    blinking = false;
                    torchOn = false;
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }
                    ((TelephonyManager) listenerContext.getSystemService(Context.TELEPHONY_SERVICE))
                            .listen(this, PhoneStateListener.LISTEN_NONE);

                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    //When call is received
                    handler.removeCallbacks(blinkRunnable);
                    blinking = false;
                    torchOn = false;
                    if (camera != null) {
                        camera.release();
                        camera = null;
                    }

                    break;
                case TelephonyManager.CALL_STATE_RINGING:


                    // The level is read from "battery_slevel", which flash_options saves,
                    // defaulting to 100 so a missing value never blocks the alert. The comparison
                    // is strict: a level of 15 with a threshold of 15 gives no alert.
                    batteryLevel = prefs.getInt("battery_slevel", 100);
                    // Each check names a different ringer mode, so while the mode stays the same
                    // only one of them can fire. For example, vibrate mode with vibrateEnabled
                    // false gives no flash, even if ringEnabled is true.
                    if (callEnabled && batteryLevel > batteryThreshold) {
                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_SILENT && silentEnabled) {
                            triggerAlert();
                        }

                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_VIBRATE && vibrateEnabled) {
                            triggerAlert();
                        }

                        if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL && ringEnabled) {
                            triggerAlert();
                        }

                    }
                    break;
            }
        }
    }

    @Override
    public void onReceive(Context mContext, Intent intent) {
        try {


            // =========================================================================
            // LOAD THE CALL ALERT SETTINGS
            // Initializing references
            context = mContext;

            tickCount = 0;
            // Keys read here have no suffix; the SMS settings screen writes its values under the
            // same names plus "s".
            prefs = PreferenceManager.getDefaultSharedPreferences(context);

            prefsEditor = prefs.edit();
            // Assign current alert states
            callEnabled = prefs.getBoolean("call", true);

            // The defaults of 300 ms and 3 blinks match the defaults of the settings screen's seek
            // bars.
            blinkTime = prefs.getInt("blinktime", 300);
            blinkCount = prefs.getInt("noofblinks", 3);


            ringEnabled = prefs.getBoolean("ring", true);
            vibrateEnabled = prefs.getBoolean("vibrate", true);
            silentEnabled = prefs.getBoolean("silent", true);
            flashType = prefs.getInt("flashtype", 1);

            batteryThreshold = prefs.getInt("battery", 15);


            blinkDelay = blinkTime;
            blinkTotal = blinkCount;

            try {
                audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

                // Telephone manager to listen for call state changes
                TelephonyManager telephony = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);

                // A new listener is created and registered on every broadcast received. It stops
                // listening when the call state is idle.
                CallStateListener customPhoneListener = new CallStateListener(context);
                // LISTEN_CALL_STATE reports the current state right after registration, so a
                // listener added during ringing receives RINGING at once.
                telephony.listen(customPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
            } catch (Exception ignored) {
            }

        } catch (Exception e) {

        }

    }
}
