package com.tapjoy;

import android.util.Log;

/** Stand-in for Tapjoy's privacy policy: logs the user's consent. */
public class TJPrivacyPolicy {
    public void setUserConsent(TJStatus status) {
        Log.i("Tapjoy", "setUserConsent " + status);
    }
}
