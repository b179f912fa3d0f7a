package com.google.firebase.crashlytics;

import android.app.ActivityThread;
import android.content.Context;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for Firebase Crashlytics, whose servers can't be reached here: a small working
 * replacement that records locally. A non-fatal report carries the exception with its stack, the
 * custom keys (at most 64, cut at 1024 characters), the user id and the rolling 64 KB log buffer;
 * it is logged under tag FirebaseCrashlytics and appended to the app's file
 * "crashlytics-reports.jsonl".
 */
public final class FirebaseCrashlytics {
    private static final String TAG = "FirebaseCrashlytics";
    private static final int MAX_KEYS = 64;
    private static final int MAX_LENGTH = 1024;
    private static final int LOG_BUFFER_BYTES = 64 * 1024;
    private static FirebaseCrashlytics instance;

    private final Map<String, String> keys = new LinkedHashMap<>();
    private final ArrayDeque<String> logBuffer = new ArrayDeque<>();
    private int logBytes;
    private String userId = "";
    private boolean collectionEnabled = true;

    public static synchronized FirebaseCrashlytics getInstance() {
        if (instance == null) instance = new FirebaseCrashlytics();
        return instance;
    }

    private static String cut(String value) {
        return value != null && value.length() > MAX_LENGTH ? value.substring(0, MAX_LENGTH) : value;
    }

    /**
     * The flag is held only in memory here and starts enabled on every launch, while Crashlytics
     * keeps this setting across app launches.
     */
    public synchronized void setCrashlyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String id) {
        userId = cut(id);
    }

    public synchronized void setCustomKey(String key, String value) {
        key = cut(key);
        if (keys.size() >= MAX_KEYS && !keys.containsKey(key)) return;
        keys.put(key, cut(value));
    }

    public synchronized void log(String message) {
        logBuffer.addLast(message);
        logBytes += message.length() + 1;
        while (logBytes > LOG_BUFFER_BYTES) logBytes -= logBuffer.removeFirst().length() + 1;
    }

    public synchronized void recordException(Throwable throwable) {
        // With collection disabled the report is discarded here, while Crashlytics keeps reports
        // on the device so they can be sent or deleted later.
        if (!collectionEnabled) return;
        String report;
        try {
            report = new JSONObject().put("class", throwable.getClass().getName())
                    .put("message", throwable.getMessage())
                    .put("stack", Log.getStackTraceString(throwable))
                    .put("keys", new JSONObject(keys))
                    .put("userId", userId)
                    .put("log", String.join("\n", logBuffer)).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        Context context = ActivityThread.currentApplication();
        try (FileOutputStream out = context.openFileOutput("crashlytics-reports.jsonl", Context.MODE_APPEND)) {
            out.write((report + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Unable to keep a report", e);
        }
        Log.i(TAG, "non-fatal " + report);
    }
}
