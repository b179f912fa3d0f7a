package com.unity3d.mediation;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for Unity LevelPlay mediation (an ad network, not rebuilt): a non-empty app key
 * initialises; settings are logged under tag LevelPlay. Callbacks are posted to the main looper.
 */
public class LevelPlay {
    public static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static void init(Context context, LevelPlayInitRequest request, LevelPlayInitListener listener) {
        Log.i("LevelPlay", "init user " + request.userId);
        if (request.appKey == null || request.appKey.isEmpty()) {
            MAIN.post(() -> listener.onInitFailed(new LevelPlayInitError()));
        } else {
            MAIN.post(() -> listener.onInitSuccess(new LevelPlayConfiguration()));
        }
    }

    /**
     * Does nothing here, while LevelPlay writes a report on the integrated adapters to the log.
     */
    public static void validateIntegration(Context context) {
    }

    public static void setMetaData(String key, String value) {
        Log.i("LevelPlay", "setMetaData " + key + "=" + value);
    }
}
