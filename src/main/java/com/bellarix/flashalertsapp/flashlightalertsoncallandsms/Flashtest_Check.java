/*
 * Lets the user test the flash by blinking it a chosen number of times at a chosen interval. Two
 * seek bars set blinkCount and blinkDelay. The submit button opens the legacy Camera, resets
 * toggleCount and calls setupFlash, which checks for flash hardware and posts blinkRunnable to the
 * handler. Each run of blinkRunnable toggles the flash and reposts itself after blinkDelay until
 * it has made blinkCount * 2 toggles, then stops and releases the camera. The fields blinking,
 * toggleCount and flashOn carry the loop's state between runs, and onBackPressed and onDestroy
 * stop and release the camera.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.shimmer.ShimmerFrameLayout;

public class Flashtest_Check extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {

    /**
     * Picks a branch in turnOnFlash, but every branch there sets torch mode, so this value does
     * not change the result.
     */
    String blinkMode = "1";
    TextView blinksText, timeText;
    SeekBar timeSeekBar, blinksSeekBar;
    private Button submitButton;
    public Camera camera;
    Camera.Parameters cameraParameters;
    /**
     * Defaults are 300 ms and 4 blinks until a seek bar moves. toggleCount counts the on and off
     * switches made in the current run.
     */
    long blinkDelay = 300, toggleCount = 0, blinkCount = 4;
    /**
     * A no-argument Handler binds to the Looper of the thread that builds the activity, so
     * blinkRunnable runs on the main thread alongside the UI callbacks.
     */
    public Handler handler = new Handler();
    public boolean flashOn, blinking = false, flashSupported;
    private boolean ready = true, active = true;
    /**
     * Each run toggles the flash once and reposts itself. Clearing blinking makes the next run
     * return without reposting.
     */
    public final Runnable blinkRunnable = new Runnable() {
        public void run() {
            if (blinking == true) {
                // At blinkCount * 2 toggles (8 for 4 blinks), the loop ends: pending posts are
                // removed and the camera is stopped and released.
                if (toggleCount >= blinkCount * 2) {
                    blinking = false;
                    try {
                        handler.removeCallbacks(blinkRunnable);
                        camera.stopPreview();
                        camera.release();

                    } catch (Exception e) {

                    }
                    return;
                } else {

                    toggleCount += 1;
                }
                // Starting from off, odd toggles light the flash and even toggles turn it off, so
                // a 4-blink run ends dark. At 300 ms per toggle, 8 toggles take about 2.4 s. A
                // toggle still counts when turnOnFlash returns early, so the run ends on schedule
                // even without a camera.
                if (flashOn) {
                    turnOffFlash();
                } else {
                    turnOnFlash();
                }
                try {
                    handler.postDelayed(blinkRunnable, blinkDelay);

                } catch (Exception e) {

                }
            }
        }
    };

    /**
     * Keeps any handle already held. From setupFlash, this only opens a camera when the submit
     * handler's own open failed.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (Exception ignore) {
            }
        }
    }

    public void turnOnFlash() {
        try {
            if (!flashOn) {
                // Returns without setting flashOn, so with no camera every blink tick calls
                // turnOnFlash again and nothing lights.
                if (camera == null || cameraParameters == null) {
                    return;
                }
                cameraParameters = camera.getParameters();
                if (blinkMode.equals("2")) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else if (blinkMode.equals("3")) {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                } else {
                    cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                }
                camera.setParameters(cameraParameters);

                camera.startPreview();
                // flashOn is set only after the parameters and preview succeed. An exception
                // leaves it false.
                flashOn = true;
            }
        } catch (Exception ignore) {
        }
    }

    public void turnOffFlash() {
        try {
            if (flashOn) {
                if (camera == null || cameraParameters == null) return;
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();
                // Mirrors turnOnFlash: the state changes only after the camera calls succeed.
                flashOn = false;
            }
        } catch (Exception ignore) {
        }
    }

    private void startBlinking() {
        try {
            blinking = true;
            // A run still posting is dropped first, so a second submit restarts it.
            handler.removeCallbacks(blinkRunnable);
            // The post has no delay, so the first toggle runs on the next pass of the main message
            // loop.
            handler.post(blinkRunnable);
        } catch (Exception ignore) {
        }
    }

    /**
     * On a device with no flash, it returns before openCamera and startBlinking, so no blink loop
     * starts.
     */
    public void setupFlash() {
        try {
            flashSupported = getApplicationContext().getPackageManager().hasSystemFeature(
                    PackageManager.FEATURE_CAMERA_FLASH);
            if (flashSupported == false) {
                AlertDialog alert = new AlertDialog.Builder(getApplicationContext())
                        .create();
                alert.setTitle("Message");
                alert.setMessage("Sorry, your device doesn't support flash light!");
                alert.setButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                alert.show();
                return;
            }
            openCamera();
            startBlinking();
        } catch (Exception ignore) {
        }
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed finishes the activity. The camera is then stopped and released here,
        // and onDestroy repeats this inside its own try.
        super.onBackPressed();
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception ignore) {
        }
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.check_flash);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        if (CheckInternet.isNetworkAvailable(this)) {
            ShimmerFrameLayout mShimmerLayout = findViewById(R.id.shimmer_300);
            ImageView bannerImage = findViewById(R.id.banner_image);
            RelativeLayout adView = findViewById(R.id.nativeAds);
            RelativeLayout adView1 = findViewById(R.id.sNativeAds);
            SplashLaunchActivity.NativeAdsFB(this,adView,adView1,mShimmerLayout,bannerImage);

        } else {
            ShimmerFrameLayout mShimmerLayout = findViewById(R.id.shimmer_300);
            ImageView bannerImage = findViewById(R.id.banner_image);
            RelativeLayout adView = findViewById(R.id.nativeAds);
            RelativeLayout adView1 = findViewById(R.id.sNativeAds);
            mShimmerLayout.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
            adView1.setVisibility(View.GONE);
            bannerImage.setVisibility(View.VISIBLE);
        }



        toggleCount = 0;
        timeSeekBar = findViewById(R.id.seekBar_timeoblink);
        timeSeekBar.setOnSeekBarChangeListener(this);
        blinksSeekBar = findViewById(R.id.seekBar_numofblinks);
        blinksSeekBar.setOnSeekBarChangeListener(this);
        blinksText = findViewById(R.id.num_blinks);
        timeText = findViewById(R.id.time);
        submitButton = findViewById(R.id.btnSubmit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flashSupported = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                // This dialog does not return early. setupFlash repeats the flash check and stops
                // there.
                if (flashSupported == false) {
                    AlertDialog alert = new AlertDialog.Builder(Flashtest_Check.this)
                            .create();
                    alert.setTitle("ALert-Message");
                    alert.setMessage("Sorry, your device doesn't support flash light!");
                    alert.setButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });
                    alert.show();
                }

                try {
                    // A camera is opened on every submit. If the open throws, camera keeps
                    // whatever handle it held before.
                    camera = Camera.open();
                    cameraParameters = camera.getParameters();
                } catch (Exception ignore) {
                }
                // The count is reset so each submit gets a full blinkCount * 2 toggles.
                toggleCount = 0;
                setupFlash();
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending ticks are removed before the release, so no tick runs against a released camera.
        handler.removeCallbacks(blinkRunnable);
        try {
            camera.stopPreview();
            camera.release();
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        switch (seekBar.getId()) {
            case R.id.seekBar_numofblinks:
                // Adding 1 means progress 0 gives 1 blink. For example, a blinkCount of 5 gives 10
                // toggles. The runnable reads this field on every tick, so moving the bar mid-run
                // changes when the run ends.
                blinksText.setText((progress + 1) + "blinks");
                blinkCount = progress + 1;
                break;
            case R.id.seekBar_timeoblink:
                // Adding 10 sets a 10 ms minimum delay. For example, progress 290 gives 300 ms,
                // which is read again before each repost.
                timeText.setText((progress + 10) + "ms");
                blinkDelay = progress + 10;
                break;
        }
    }

    /**
     * Only progress changes matter, so the touch-tracking callbacks are empty.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
