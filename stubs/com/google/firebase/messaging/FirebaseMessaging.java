package com.google.firebase.messaging;

import android.app.ActivityThread;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.IOException;
import java.security.SecureRandom;

/**
 * Stand-in for Firebase Cloud Messaging, which cannot be reached here: written from its callers.
 * It issues a local registration token: random on first use, then kept in the app's private
 * preferences, where a new token handed to the messaging service replaces it.
 */
public class FirebaseMessaging {
    private static final String PREFS = "com.google.firebase.messaging";
    private static final String KEY_TOKEN = "token";
    private static final FirebaseMessaging instance = new FirebaseMessaging();

    private FirebaseMessaging() {
    }

    public static FirebaseMessaging getInstance() {
        return instance;
    }

    static void storeToken(Context context, String token) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY_TOKEN, token).commit();
    }

    /**
     * The returned task is already complete, while the task from Firebase Cloud Messaging
     * completes later, once its servers issue the token.
     */
    public Task<String> getToken() {
        TaskCompletionSource<String> source = new TaskCompletionSource<>();
        SharedPreferences prefs = ActivityThread.currentApplication().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String token = prefs.getString(KEY_TOKEN, null);
        if (token == null || token.isEmpty()) {
            byte[] bytes = new byte[24];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format("%02x", b));
            token = hex.toString();
            if (!prefs.edit().putString(KEY_TOKEN, token).commit()) {
                source.setException(new IOException("SERVICE_NOT_AVAILABLE"));
                return source.getTask();
            }
        }
        source.setResult(token);
        return source.getTask();
    }
}
