package com.usercentrics.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.usercentrics.sdk.errors.UsercentricsError;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the Usercentrics consent SDK's entry point, a small local replacement: the
 * ruleset's settings come from files/usercentrics-&lt;ruleSetId&gt;.json and the user's choices are
 * kept in private preferences. Ready callbacks asked for before initialisation wait for it; all
 * callbacks run on the main thread.
 */
public final class Usercentrics {
    private static UsercentricsSDK instance;
    private static UsercentricsError failure;
    private static final List<Runnable> waiting = new ArrayList<>();

    private Usercentrics() {
    }

    public static void isReady(Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                               Function1<? super UsercentricsError, Unit> onFailure) {
        Runnable answer = () -> {
            UsercentricsSDK sdk = instance;
            UsercentricsError error = failure;
            post(() -> {
                if (sdk != null) onSuccess.invoke(sdk.status());
                else onFailure.invoke(error);
            });
        };
        synchronized (waiting) {
            if (instance == null && failure == null) {
                waiting.add(answer);
                return;
            }
        }
        answer.run();
    }

    public static void initialize(Context context, UsercentricsOptions options) {
        List<Runnable> ready;
        synchronized (waiting) {
            instance = null;
            try {
                // The ruleset's settings are read synchronously, on the calling thread, from a
                // file already on the device, and a missing or malformed file fails the whole
                // initialisation. The SDK instead downloads a ruleset's settings from its service.
                instance = new UsercentricsSDK(context.getApplicationContext(), options.ruleSetId);
                failure = null;
            } catch (Exception e) {
                failure = new UsercentricsError("Cannot load the settings of ruleset " + options.ruleSetId + ": " + e.getMessage());
            }
            ready = new ArrayList<>(waiting);
            waiting.clear();
        }
        for (Runnable answer : ready) answer.run();
    }

    public static UsercentricsSDK getInstance() {
        return instance;
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
