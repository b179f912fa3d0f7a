package com.adjust.sdk;

import android.net.Uri;

/** Stand-in for Adjust's OnDeferredDeeplinkResponseListener. */
public interface OnDeferredDeeplinkResponseListener {
    boolean launchReceivedDeeplink(Uri deeplink);
}
