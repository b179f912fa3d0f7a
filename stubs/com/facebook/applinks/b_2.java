package com.facebook.applinks;

import android.net.Uri;

/** Stand-in for the Facebook SDK's app-link data (obfuscated com.facebook.applinks.b_2). */
public class b_2 {
    public final Uri a;

    b_2(Uri uri) {
        a = uri;
    }

    public interface a_2 {
        void onDeferredAppLinkDataFetched(b_2 appLinkData);
    }
}
