package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.internal.d_2;

/** Stand-in for the Facebook SDK's friend-finder dialog (obfuscated com.facebook.gamingservices.b_2). */
public class b_2 extends com.facebook.internal.g_2 {
    public c.d.h c;

    public b_2(Activity activity) {
        super(activity, d_2.b_2.GamingFriendFinder.g());
    }

    /** The friend finder's result; it carries nothing. */
    public static class a_2 {
    }
}
