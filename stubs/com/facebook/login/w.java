package com.facebook.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.facebook.internal.d_2;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Set;

/**
 * Stand-in for the Facebook SDK's login manager (obfuscated com.facebook.login.w). A login starts
 * the local login screen, where the user continues or cancels.
 */
public class w {
    private static final Set<String> OTHER_PUBLISH_PERMISSIONS = Set.of("ads_management", "create_event", "rsvp_event");

    public final SharedPreferences a = c.d.j.context.getSharedPreferences("com.facebook.loginManager", Context.MODE_PRIVATE);

    public static w a() {
        return new w();
    }

    public static boolean b(String permission) {
        return permission != null && (permission.startsWith("publish") || permission.startsWith("manage")
                || OTHER_PUBLISH_PERMISSIONS.contains(permission));
    }

    public void d(Activity activity, Collection<String> permissions) {
        e(activity, permissions);
    }

    public void e(Activity activity, Collection<String> permissions) {
        // Opens a local screen of this app, whereas the Facebook SDK logs in through the Facebook
        // app or a browser.
        Intent intent = new Intent(activity, LoginScreen.class)
                .putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(intent, d_2.b_2.Login.g());
    }
}
