package com.facebook.internal;

import android.content.Context;
import android.content.pm.PackageManager;

/** Stand-in for the Facebook SDK's utilities (obfuscated com.facebook.internal.z). */
public final class z {
    private z() {
    }

    /** The app id from the manifest's meta-data com.facebook.sdk.ApplicationId, or null. */
    public static String o(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException | NullPointerException e) {
            return null;
        }
    }
}
