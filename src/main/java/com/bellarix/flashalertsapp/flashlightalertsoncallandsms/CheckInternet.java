/*
 * Holds one static check that keeps no state and asks ConnectivityManager afresh on every call.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the screens whether a network is connected, so that they load ads or collapse the slots.
 */
public class CheckInternet {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // A null active network, as when none is up, and a network that is still connecting both
        // give false.
        return networkInfo != null && networkInfo.isConnected();
    }
}
