/*
 * Shows a start and a stop button that switch the camera flash on as a torch and off again. Above
 * API 23 it uses CameraManager torch mode on the first listed camera. At 23 and below it opens the
 * legacy Camera, sets torch flash mode and starts the preview. flashOn makes repeated on or off
 * calls return early, and onClick swaps which button is visible. onStop and onDestroy release the
 * legacy Camera when one is held.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
@SuppressWarnings("deprecation")
public class Flashlight_Switch_Act extends AppCompatActivity implements View.OnClickListener {
    ImageButton startButton, stopButton;
    /**
     * The legacy Camera handle, used only on the older path. It is null until openCamera succeeds
     * and again after a release.
     */
    private Camera camera;
    Camera.Parameters cameraParameters;
    /**
     * Records whether this screen last switched the light on. turnOnFlash and turnOffFlash each
     * return early based on it.
     */
    private boolean flashOn = false, flashSupported;

    /**
     * Same rules as FBAdsActivity.checkPermissions: true below API 23, on a null context or array,
     * or on an empty array.
     */
    public static boolean checkPermissions(Context context, String... permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permission != null) {
            for (String i :
                    permission) {
                if (ActivityCompat.checkSelfPermission(context, i) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Opens the camera only when none is held. If Camera.open throws, the error is dropped and
     * camera stays null.
     */
    private void openCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                cameraParameters = camera.getParameters();
            } catch (RuntimeException ignore) {
            }
        }
    }

    private void turnOnFlash() {
        if (flashOn) {
            return;
        }
        // The comparison is strict, so only API 24 and above use the torch API, and API 23 takes
        // the legacy branch.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            CameraManager cameraManager = (CameraManager) this.getSystemService(CAMERA_SERVICE);
            try {
                // If the camera id list is empty, this index throws an exception that is not a
                // CameraAccessException. It propagates to onClick's catch, so the buttons do not
                // swap.
                String cameraId = cameraManager.getCameraIdList()[0];
                cameraManager.setTorchMode(cameraId, true);
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            // If openCamera left camera null, the next line throws into onClick's catch, and
            // flashOn stays false.
            openCamera();
            cameraParameters = camera.getParameters();
            cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(cameraParameters);
            camera.startPreview();
        }
        // Reached after either branch, including when the torch call's CameraAccessException was
        // caught above.
        flashOn = true;
    }

    private void turnOffFlash() {
        if (!flashOn) {
            return;
        }
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            try {
                CameraManager cameraManager = (CameraManager) this.getSystemService(CAMERA_SERVICE);
                if (cameraManager != null) {
                    String cameraId = cameraManager.getCameraIdList()[0];
                    cameraManager.setTorchMode(cameraId, false);
                    // flashOn is cleared only after the torch call returns, so if that call fails,
                    // a later stop tap tries again.
                    flashOn = false;
                }
            } catch (CameraAccessException e) {
                e.printStackTrace();
            }
        } else {
            try {
                // If camera is null, the exception is swallowed and flashOn stays true.
                cameraParameters = camera.getParameters();
                cameraParameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                camera.setParameters(cameraParameters);
                camera.stopPreview();
                flashOn = false;
            } catch (Exception ignore) {
            }

        }
    }

    /**
     * Only the camera permission is requested here. The result is not awaited.
     */
    public void requestCameraPermission() {
        String[] permission = {Manifest.permission.CAMERA};
        boolean havePermission = checkPermissions(this, permission);

        if (!havePermission) {
            ActivityCompat.requestPermissions(this, permission, 1);
        }
    }

    @Override
    public void onClick(View v) {
        // Both buttons share this listener, and the view id picks the action.
        switch (v.getId()) {
            case R.id.buttonStart:
                try {
                    // On a device with no flash, the dialog is shown and the method returns before
                    // the camera is touched, leaving the buttons as they were.
                    flashSupported = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
                    if (flashSupported == false) {
                        AlertDialog alert = new AlertDialog.Builder(Flashlight_Switch_Act.this)
                                .create();
                        alert.setTitle("Alert-Message");
                        alert.setMessage("Sorry, your device doesn't support flash light!");
                        alert.setButton("OK", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        });
                        alert.show();
                        return;
                    }
                    // The button swap runs only if turnOnFlash returns normally. Any exception
                    // skips it.
                    turnOnFlash();
                    stopButton.setVisibility(View.VISIBLE);
                    startButton.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case R.id.buttonStop:
                try {
                    turnOffFlash();
                } catch (Exception ignore) {
                }
                // This swap runs whether or not turnOffFlash succeeded.
                stopButton.setVisibility(View.GONE);
                startButton.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashlight_layout);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        startButton = findViewById(R.id.buttonStart);
        stopButton = findViewById(R.id.buttonStop);
        // The permission request starts here, and the listeners are attached without waiting for
        // the answer.
        requestCameraPermission();

        //Assign button onClick Listeners
        startButton.setOnClickListener(this);
        stopButton.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (camera != null) {
                camera.release();
                camera = null;
            }
        } catch (Exception ignore) {
        }

    }

    @Override
    public void onStop() {
        super.onStop();
        // Releasing here frees the legacy Camera when the screen is hidden, which turns the torch
        // off. Setting it to null lets openCamera reopen it later and stops onDestroy releasing it
        // twice.
        try {
            if (camera != null) {
                camera.release();
                camera = null;
                flashOn = false;
            }
        } catch (Exception ignore) {
        }
    }
}
