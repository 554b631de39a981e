/*
 * Holds the flashlight permission name as a constant for this package.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

public final class Manifest {

    public static final class permission {
        public static final String FLASHLIGHT = "android.permission.FLASHLIGHT";
    }
}
