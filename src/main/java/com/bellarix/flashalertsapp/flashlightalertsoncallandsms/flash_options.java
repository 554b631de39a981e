/*
 * Main options screen: it toggles call alerts, sets the minimum battery level for alerts, and
 * opens the call settings, SMS settings and flash test screens. onCreate requests phone-state and
 * camera permissions and takes a one-time battery reading, which it saves as "battery_slevel" for
 * the call receiver. It then loads "call", "sms" and "battery" from default shared preferences
 * into the widgets. Each toggle click and seek bar change is committed at once. Each navigation
 * button shows an interstitial first when one is loaded, and opens the next screen only after the
 * ad is dismissed.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;

public class flash_options extends AppCompatActivity implements SeekBar.OnSeekBarChangeListener {



    Switch callSwitch, smsSwitch;
    ImageButton callButton, smsButton, testButton;
    // Preferences
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    Boolean smsEnabled;
    Boolean callEnabled;

    Intent intent;

    SeekBar batterySeekBar;
    TextView batteryPercentText;
    TextView batteryLabel;
    int batteryThreshold;


    /**
     * Returns false at the first permission not granted. Below API 23, with a null context or
     * array, or with an empty array, no check runs and the result is true.
     */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

    private void registerBatteryReceiver() {
        try {
            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the last battery state
            // without waiting for a change.
            registerReceiver(new BroadcastReceiver() {
                @Override
                public void onReceive(Context mContext, Intent intent) {
                    // Unregistering on the first delivery makes this one reading per onCreate;
                    // later level changes are not saved.
                    mContext.unregisterReceiver(this);

                    int currentLevel = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
                    int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
                    int level = -1;

                    // If an extra is missing or the scale is zero, the level stays -1 and no
                    // division happens. Example: level 45 with scale 50 gives 45 * 100 / 50 = 90,
                    // and integer division makes 2 of 3 give 66.
                    if (currentLevel >= 0 && scale > 0) {
                        level = currentLevel * 100 / scale;
                    }

                    // A saved -1 is below any threshold of 0 or more, so the receiver's strict
                    // comparison blocks call alerts until a real level is saved.
                    prefsEditor.putInt("battery_slevel", level);
                    prefsEditor.commit();
                    batteryPercentText.setText(level + "%");
                }
            }, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception ignored) {
        }
    }


    public void requestPermissions() {
        String[] perms = {
                android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.CAMERA,
        };
        if (!hasPermissions(flash_options.this, perms)) {
            ActivityCompat.requestPermissions(flash_options.this, perms, 1);

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flashoptions);

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();



            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        // Showing the banner ad
        if (CheckInternet.isNetworkAvailable(this))
        {
            SplashLaunchActivity.FbBanner(this,
                    findViewById(R.id.btm10),
                    findViewById(R.id.ads2),
                    findViewById(R.id.bannerads));

        }
        else {
            // not connected to the internet
            RelativeLayout bannerLayout = findViewById(R.id.btm10);
            RelativeLayout adsLayout = findViewById(R.id.ads2);
            bannerLayout.setVisibility(View.GONE);
            adsLayout.setVisibility(View.GONE);


        }

        requestPermissions();

        // This runs before prefsEditor and batteryPercentText are assigned. That works because
        // onReceive runs later on the main thread, after onCreate returns.
        registerBatteryReceiver();

        batteryPercentText = findViewById(R.id.tv_percentage);
        batteryLabel = findViewById(R.id.set_battery);
        batterySeekBar = findViewById(R.id.seekBar_battery);
        batterySeekBar.setOnSeekBarChangeListener(this);

        callSwitch = findViewById(R.id.simpleSwitch1);
        smsSwitch = findViewById(R.id.simpleSwitch2);

        callButton = findViewById(R.id.callalert);
        smsButton = findViewById(R.id.smsalert);
        testButton = findViewById(R.id.flashtest);

        try {
            prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
            prefsEditor = prefs.edit();

        }catch(Exception ignored){

        }

        smsEnabled = prefs.getBoolean("sms", true);
        callEnabled = prefs.getBoolean("call", true);

        // Defaults to 15, the same fallback the call receiver uses.
        batteryThreshold = prefs.getInt("battery", 15);

        // batteryLabel and prefsEditor are assigned above because setProgress fires
        // onProgressChanged when the position changes. That callback updates the label and writes
        // the value back.
        batterySeekBar.setProgress(batteryThreshold);

        callSwitch.setChecked(callEnabled);
        smsSwitch.setChecked(smsEnabled);
        // Shows the stored SMS state, but it cannot be toggled from this screen.
        smsSwitch.setEnabled(false);

        callSwitch.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // is the toggle on?
                if (callSwitch.isChecked()) {
                    // Updating shared pref
                    prefsEditor.putBoolean("call", true);
                } else {
                    // Updating shared pref
                    prefsEditor.putBoolean("call", false);
                }
                // Committing changes to SharedPreferences
                prefsEditor.commit();
            }
        });

        // Setting up activity starters : call settings, sms settings, flash test
        callButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // show the interstitial if loaded, then start next activity
                if (SplashLaunchActivity.interstitialAd.isAdLoaded()) {

                    SplashLaunchActivity.FBADSDialog(flash_options.this);

                    SplashLaunchActivity.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);

                            SplashLaunchActivity.interstitialAd.loadAd();

                            Intent intent = new Intent(flash_options.this, CallActvity_Settings.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                } else {
                    // go to next activity
                    Intent intent = new Intent(flash_options.this, CallActvity_Settings.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });

        smsButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // show the interstitial if loaded, then start next activity
                if (SplashLaunchActivity.interstitialAd.isAdLoaded()) {

                    SplashLaunchActivity.FBADSDialog(flash_options.this);

                    SplashLaunchActivity.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);

                            SplashLaunchActivity.interstitialAd.loadAd();

                            Intent intent = new Intent(flash_options.this, SmsAct_Settings.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                } else {
                    // go to next activity
                    Intent intent = new Intent(flash_options.this, SmsAct_Settings.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });


        testButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // show the interstitial if loaded, then start next activity
                if (SplashLaunchActivity.interstitialAd.isAdLoaded()) {

                    SplashLaunchActivity.FBADSDialog(flash_options.this);

                    SplashLaunchActivity.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);

                            SplashLaunchActivity.interstitialAd.loadAd();

                            Intent intent = new Intent(flash_options.this, Flashtest_Check.class);
                            startActivity(intent);
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                } else {
                    // go to next activity
                    Intent intent = new Intent(flash_options.this, Flashtest_Check.class);
                    startActivity(intent);
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                }
            }
        });
    }

    @Override
    public void onDestroy() {

        super.onDestroy();
    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // The position is saved as the threshold itself, so position 20 means a call alert needs
        // more than 20 percent charge.
        batteryLabel.setText(progress + "%");
        prefsEditor.putInt("battery", progress);
        // Committing changes to SharedPreferences
        prefsEditor.commit();

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();

        // Applies the fade animation as this screen closes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

}
