package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.TreeMap;

/**
 * Stand-in for Firebase Analytics, whose servers can't be reached here: a small working
 * replacement that records locally. Events are checked as the library checks them on the device;
 * a valid one is logged under tag FirebaseAnalytics and appended to the app's file
 * "firebase-analytics.log".
 */
public final class FirebaseAnalytics {
    private static final String TAG = "FirebaseAnalytics";
    private static FirebaseAnalytics instance;
    private final Context context;
    private boolean collectionEnabled = true;

    private FirebaseAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        Context app = context.getApplicationContext();
        if (instance == null || instance.context != app) instance = new FirebaseAnalytics(app);
        return instance;
    }

    /**
     * The flag is held only in memory here and starts enabled on every launch, while Firebase
     * Analytics keeps this setting across app launches.
     */
    public void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void logEvent(String name, Bundle params) {
        String error = check(name, params);
        if (error != null) {
            Log.e(TAG, "Event dropped: " + error);
            return;
        }
        if (!collectionEnabled) return;
        Map<String, Object> sorted = new TreeMap<>();
        if (params != null) for (String key : params.keySet()) sorted.put(key, params.get(key));
        String line = "event " + name + " " + sorted;
        try (FileOutputStream out = context.openFileOutput("firebase-analytics.log", Context.MODE_APPEND)) {
            out.write((line + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Unable to record " + name, e);
        }
        Log.i(TAG, line);
    }

    private static String check(String name, Bundle params) {
        if (name == null || name.isEmpty() || name.length() > 40 || !name.matches("[A-Za-z][A-Za-z0-9_]*")) {
            return "invalid event name \"" + name + "\"";
        }
        if (name.startsWith("firebase_") || name.startsWith("google_") || name.startsWith("ga_")) {
            return "reserved event name prefix \"" + name + "\"";
        }
        // Only parameter values are checked here; Firebase Analytics also rejects parameter names
        // over 40 characters or not made of letters, digits and underscores starting with a
        // letter.
        if (params != null) {
            if (params.size() > 25) return "more than 25 parameters in " + name;
            for (String key : params.keySet()) {
                Object value = params.get(key);
                if (value instanceof String && ((String) value).length() > 100) {
                    return "value of " + key + " longer than 100 characters in " + name;
                }
            }
        }
        return null;
    }
}
