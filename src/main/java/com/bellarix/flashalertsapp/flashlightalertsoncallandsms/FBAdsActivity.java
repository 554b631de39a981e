/*
 * Runs the home screen: on create it asks for phone-state and camera permissions, fills the native
 * and banner ad slots through SplashLaunchActivity when a network is available, and otherwise
 * hides those slots and shows a static banner image. It also warns once if the device reports no
 * camera flash. The start card opens flash_options, and when the shared interstitial is loaded it
 * waits for that ad's dismissal before navigating. The settings icon opens a popup menu of four
 * store, share and policy actions, and Back opens an exit popup instead of leaving directly.
 * dpToPx and checkPermissions are public static helpers.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.shimmer.ShimmerFrameLayout;

public class FBAdsActivity extends AppCompatActivity {
    CardView Start;
    ImageView PopupSet;
    PopupWindow popupWindow;
    RelativeLayout Main,RootMain;
    private boolean flashSupported;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_ads);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The permission dialog is started without waiting for an answer, and nothing else in
        // onCreate depends on the result.
        requestPermissions();


        // With a network, both native slots and the shimmer placeholder go to
        // SplashLaunchActivity.NativeAdsFB. Offline, all three are hidden and only the fallback
        // banner image stays visible.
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



        // The network is checked a second time for the bottom banner slots, which are simply
        // hidden when offline.
        if (CheckInternet.isNetworkAvailable(this)) {
            ImageView bannerads = findViewById(R.id.bannerads);
            RelativeLayout adView = findViewById(R.id.btm10);
            RelativeLayout adView2 = findViewById(R.id.ads2);
            SplashLaunchActivity.FbBanner(this,adView, adView2,bannerads);
        } else {
            RelativeLayout adView = findViewById(R.id.btm10);
            RelativeLayout adView2 = findViewById(R.id.ads2);
            adView.setVisibility(View.GONE);
            adView2.setVisibility(View.GONE);
        }


        // The flash check only informs the user. The screen stays fully usable either way.
        flashSupported = getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
        if (flashSupported == false) {
            AlertDialog alert = new AlertDialog.Builder(FBAdsActivity.this)
                    .create();
            alert.setTitle("Alert-Message");
            alert.setMessage("Sorry, your device doesn't support flash light!");
            // The listener is empty because pressing a dialog button already dismisses an
            // AlertDialog.
            alert.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alert.show();
        }

        Main=findViewById(R.id.menu_h);
        RootMain=findViewById(R.id.ry_banner);

        Start=findViewById(R.id.start);
        Start.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The interstitial is a static field shared through SplashLaunchActivity. In this
                // branch, navigation to flash_options happens only from the dismissal callback
                // below.
                if(SplashLaunchActivity.interstitialAd.isAdLoaded()){
                    SplashLaunchActivity.FBADSDialog(FBAdsActivity.this);
                    // This listener replaces any earlier one on the shared ad. It requests a fresh
                    // ad so a later tap can show one again, then navigates with the same fade as
                    // the direct branch.
                    SplashLaunchActivity.interstitialAd.setAdListener(new AbstractAdListener() {
                        @Override
                        public void onInterstitialDismissed(Ad ad) {
                            super.onInterstitialDismissed(ad);
                            SplashLaunchActivity.interstitialAd.loadAd();
                            startActivity(new Intent(FBAdsActivity.this,flash_options.class));
                            overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                        }
                    });
                }else{
                    startActivity(new Intent(FBAdsActivity.this,flash_options.class));
                    overridePendingTransition(R.anim.fade_in, R.anim.fade_out);

                }
            }
        });


        PopupSet=findViewById(R.id.iv_setting);
        PopupSet.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                initiatePopupWindow(view);
            }
        });

    }


    /**
     * Inflates the settings menu, shows it beside the icon and wires four rows. Each row starts an
     * activity and then dismisses the popup.
     */
    private void initiatePopupWindow(View view) {
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popupset, null);
            LinearLayout rate = layout.findViewById(R.id.rate);
            LinearLayout share = layout.findViewById(R.id.share);
            LinearLayout privacy = layout.findViewById(R.id.privacy);
            LinearLayout more = layout.findViewById(R.id.more);

            // The popup is kept in a field so the row listeners can dismiss it. Each call builds a
            // new one and overwrites the field.
            popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);


            // A focusable popup receives key events, so Back closes it before reaching
            // onBackPressed.
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(false);
            popupWindow.setAnimationStyle(R.style.animationName);
            // The popup is placed 5 dp from the right edge and one icon height plus 5 dp from the
            // top. For example, a 100 px icon at density 2.0 gives y = 100 + 10 = 110 px.
            popupWindow.showAtLocation(PopupSet, Gravity.TOP|Gravity.RIGHT, dpToPx(5), PopupSet.getHeight() + dpToPx(5));
            rate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String appPackageName = getPackageName(); // getPackageName() from Context or Activity object
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName));
                    startActivity(i);
                    popupWindow.dismiss();
                }
            });
            share.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The shared text is the app name followed by a store link built from this
                    // package's name, sent as plain text.
                    String shareBody = getResources().getString(R.string.app_name);
                    String shareSub = getPackageName();
                    Intent myIntent = new Intent();
                    myIntent.setAction(Intent.ACTION_SEND);
                    myIntent.putExtra(Intent.EXTRA_TEXT, shareBody + " \n : https://play.google.com/store/apps/details?id=" + shareSub);
                    myIntent.setType("text/plain");
                    startActivity(myIntent);
                    popupWindow.dismiss();
                }
            });
            privacy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The privacy and more-apps targets come from strings held on
                    // SplashLaunchActivity.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(SplashLaunchActivity.PrivacyPolicy));
                    startActivity(i);
                    popupWindow.dismiss();
                }
            });
            more.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=" +SplashLaunchActivity.MoreApps));
                    startActivity(i);
                    popupWindow.dismiss();
                }
            });

        } catch (Exception e) {
            // This catch covers building and showing the popup only. The row listeners run later,
            // outside it.
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.dialog_exit_screen, null);
        ImageView ok = layout.findViewById(R.id.ok);
        ImageView cancel = layout.findViewById(R.id.cancel);
        // A local final popup, separate from the popupWindow field, so these listeners close only
        // this exit dialog.
        final PopupWindow popupWindow = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);

        popupWindow.setAnimationStyle(R.style.animationExit);
        popupWindow.showAtLocation(RootMain, Gravity.BOTTOM, dpToPx(0), RootMain.getHeight() + dpToPx(0));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
                finish();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });


    }

    /**
     * Multiplies by the system display density and truncates toward zero. For example, 5 dp at
     * density 1.5 gives 7.5, returned as 7. It uses Resources.getSystem, so no Context is needed.
     */
    public static int dpToPx(double dpValue) {
        double scale = Resources.getSystem().getDisplayMetrics().density;
        return (int) (scale * dpValue);
    }



    /**
     * Returns false at the first permission that is not granted. It returns true below API 23,
     * where permissions are granted at install, and also when context or the array is null or the
     * array is empty.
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
     * Both permissions are requested together under request code 1, and only when at least one is
     * missing.
     */
    public void requestPermissions() {
        String[] permission = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        boolean havePermission = checkPermissions(this, permission);

        if (!havePermission) {
            ActivityCompat.requestPermissions(this, permission, 1);
        }
    }
}
