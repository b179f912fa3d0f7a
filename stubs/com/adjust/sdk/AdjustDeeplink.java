package com.adjust.sdk;

import android.net.Uri;

/** Stand-in for Adjust's deep link wrapper. */
public class AdjustDeeplink {
    final Uri uri;

    public AdjustDeeplink(Uri uri) {
        this.uri = uri;
    }
}
