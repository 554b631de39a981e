/*
 * Lets the user set SMS alert options and saves each change at once to default shared preferences.
 * onCreate loads stored values into three switches and two seek bars. After that, each switch
 * click and each seek bar move writes and commits its own key, built from a base name plus
 * keySuffix. Seek bar positions are offsets: blink time is progress plus 100 ms and blink count is
 * progress plus 1. onCreate also colours the status bar and shows or hides the banner ad depending
 * on connectivity.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Settings screen for SMS alerts. It has ring, vibrate and silent switches plus blink time and
 * count seek bars, all stored under keys ending in "s". CallActvity_Settings clears keySuffix to
 * save the same controls under the call alert keys.
 */
public class SmsAct_Settings extends AppCompatActivity  implements SeekBar.OnSeekBarChangeListener {

    // Preference Variables
    Switch ringSwitch, vibrateSwitch, silentSwitch;
    SharedPreferences prefs;
    SharedPreferences.Editor prefsEditor;
    SeekBar blinkTimeSeekBar, blinkCountSeekBar;
    TextView numBlinksText, blinkTimeText;

    // Ends every preference key of this screen
    String keySuffix = "s";

    // Settings preferences
    int blinkTime = 300;
    /**
     * Both defaults are overwritten from preferences in onCreate before the seek bars are
     * positioned.
     */
    int blinkCount = 3;

    // Interval listen booleans
    Boolean silentEnabled;
    Boolean vibrateEnabled;
    Boolean ringEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.flash_sms_alert);

        // setStatusBarColor exists only from API 21, hence the version check.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = this.getWindow();



            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.black));
        }

        // Showing the banner ad
        if (CheckInternet.isNetworkAvailable(this))
        {
            // Banner setup receives the two layouts and the ad view. When offline, both layouts
            // are set to GONE and take no space.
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

        prefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // One editor is kept for the activity's life, and every listener below puts and commits
        // through it.
        prefsEditor = prefs.edit();

        // Setting alert variables
        blinkTimeSeekBar = findViewById(R.id.seekBar_timeoblink);
        // Listeners are attached before the stored values are applied with setProgress below, so
        // those calls can fill in the labels.
        blinkTimeSeekBar.setOnSeekBarChangeListener(this);

        blinkCountSeekBar = findViewById(R.id.seekBar_numofblinks);
        blinkCountSeekBar.setOnSeekBarChangeListener(this);

        ringSwitch = findViewById(R.id.ringmode);
        vibrateSwitch = findViewById(R.id.vibratemode);
        silentSwitch = findViewById(R.id.silentemode);

        // Both labels must be found before setProgress runs, because its callback writes to them.
        numBlinksText = findViewById(R.id.num_blinks);
        blinkTimeText = findViewById(R.id.time);

        ringEnabled = prefs.getBoolean("ring" + keySuffix, true);
        vibrateEnabled = prefs.getBoolean("vibrate" + keySuffix, true);
        silentEnabled = prefs.getBoolean("silent" + keySuffix, true);

        blinkTime = prefs.getInt("blinktime" + keySuffix, 300);
        blinkCount = prefs.getInt("noofblinks" + keySuffix, 3);

        // Stored values map back to bar positions through the inverse offsets: 300 ms gives
        // progress 200, and 3 blinks gives progress 2. setProgress calls onProgressChanged only
        // when the position changes. So if a bar already sits at the stored position, its label
        // keeps the layout's text. When the callback does fire, it writes the same value back.
        blinkTimeSeekBar.setProgress(blinkTime - 100);
        blinkCountSeekBar.setProgress(blinkCount - 1);

        ringSwitch.setChecked(ringEnabled);
        vibrateSwitch.setChecked(vibrateEnabled);
        silentSwitch.setChecked(silentEnabled);



        ringSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves the switch's state after the click; commit writes it synchronously before
                // returning.
                if (ringSwitch.isChecked()){
                    prefsEditor.putBoolean("ring" + keySuffix, true);
                } else {
                    prefsEditor.putBoolean("ring" + keySuffix, false);
                }
                // Committing changes to SharedPreferences
                prefsEditor.commit();
            }
        });

        vibrateSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (vibrateSwitch.isChecked()){
                    prefsEditor.putBoolean("vibrate" + keySuffix, true);
                } else {
                    prefsEditor.putBoolean("vibrate" + keySuffix, false);
                }
                // Committing changes to SharedPreferences
                prefsEditor.commit();
            }
        });

        silentSwitch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (silentSwitch.isChecked()){
                    prefsEditor.putBoolean("silent" + keySuffix, true);
                } else {
                    prefsEditor.putBoolean("silent" + keySuffix, false);
                }
                // Committing changes to SharedPreferences
                prefsEditor.commit();
            }
        });

    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // Applies the fade animation as this screen closes.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();



    }


    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        // Both bars share this method and are told apart by view id. Values are written on every
        // step, including steps from setProgress calls in code.
        switch (seekBar.getId()){
            case R.id.seekBar_timeoblink:
                // Progress 0 gives 100 ms, and progress 200 gives 300 ms.
                blinkTime = progress+100;
                blinkTimeText.setText(blinkTime+"ms");
                prefsEditor.putInt("blinktime" + keySuffix, blinkTime);
                // Committing changes to SharedPreferences
                prefsEditor.commit();
                break;

            case R.id.seekBar_numofblinks:
                // Progress 0 gives 1 blink, and progress 2 gives 3.
                blinkCount = progress+1;
                numBlinksText.setText(blinkCount+" Blinks");
                prefsEditor.putInt("noofblinks" + keySuffix, blinkCount);
                // Committing changes to SharedPreferences
                prefsEditor.commit();
                break;

        }
    }


    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }
}
