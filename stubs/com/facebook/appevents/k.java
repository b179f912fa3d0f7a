package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Facebook SDK's app-events logger (obfuscated com.facebook.appevents.k). Events
 * are recorded and, on a flush, written to the log under tag "AppEventsLogger".
 */
public class k {
    static final List<String> pending = new ArrayList<>();

    public final m a = new m();

    public static k b(Context context) {
        return new k();
    }

    public static void c() {
        synchronized (pending) {
            for (String event : pending) Log.i("AppEventsLogger", event);
            pending.clear();
        }
    }
}
