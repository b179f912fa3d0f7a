package com.facebook.applinks;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

/**
 * Stand-in for the Facebook SDK's deferred app-link fetch (obfuscated
 * com.facebook.applinks.a_2). The pending link is read, once, from a local store (preferences
 * "com.facebook.applinks", key "deferred_link"); the handler gets null when there is none.
 */
public class a_2 implements Runnable {
    private final Context context;
    private final b_2.a_2 handler;

    public a_2(Context context, String applicationId, b_2.a_2 handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        SharedPreferences store = context.getSharedPreferences("com.facebook.applinks", Context.MODE_PRIVATE);
        String link = store.getString("deferred_link", null);
        store.edit().remove("deferred_link").apply();
        handler.onDeferredAppLinkDataFetched(link == null ? null : new b_2(Uri.parse(link)));
    }
}
