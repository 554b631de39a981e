/*
 * Reuses every control of the SMS settings screen and changes only keySuffix, which the
 * constructor empties before any lifecycle call runs.
 */
package com.bellarix.flashalertsapp.flashlightalertsoncallandsms;

/**
 * Settings screen for call alerts: the SMS settings screen's controls, saved under the keys that
 * Incoming_CallState_Receiver reads ("ring", "vibrate", "silent", "blinktime", "noofblinks").
 */
public class CallActvity_Settings extends SmsAct_Settings {

    public CallActvity_Settings() {
        keySuffix = "";
    }
}
