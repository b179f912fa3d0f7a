package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

/**
 * Stand-in for the Tapjoy offerwall SDK (an ad network, not rebuilt): a non-empty SDK key
 * connects, placements serve a plain placeholder. Callbacks are posted to the main looper.
 */
public class Tapjoy {
    static final Handler MAIN = new Handler(Looper.getMainLooper());
    static Context context;
    private static boolean connected;
    private static final Map<String, TJPlacement> placements = new HashMap<>();
    private static final TJPrivacyPolicy privacyPolicy = new TJPrivacyPolicy();

    /**
     * Any non-empty key connects here, while Tapjoy checks the key with its servers.
     */
    public static void connect(Context ctx, String sdkKey, Hashtable flags, TJConnectListener listener) {
        context = ctx;
        Log.i("Tapjoy", "connect user " + flags.get("TJC_OPTION_USER_ID"));
        if (sdkKey == null || sdkKey.isEmpty()) {
            MAIN.post(() -> listener.onConnectFailure(1, "No SDK key"));
            return;
        }
        MAIN.post(() -> {
            connected = true;
            listener.onConnectSuccess();
        });
    }

    public static boolean isConnected() {
        return connected;
    }

    /** One placement per name. */
    public static TJPlacement getPlacement(String name, TJPlacementListener listener) {
        // A later call with the same name returns the cached placement and ignores its listener,
        // while Tapjoy builds a new placement with the given listener on each call.
        TJPlacement placement = placements.get(name);
        if (placement == null) {
            placement = new TJPlacement(name, listener);
            placements.put(name, placement);
        }
        return placement;
    }

    public static void onActivityStart(Activity activity) {
        context = activity;
    }

    public static void onActivityStop(Activity activity) {
        Log.i("Tapjoy", "onActivityStop");
    }

    public static TJPrivacyPolicy getPrivacyPolicy() {
        return privacyPolicy;
    }

    public static void setUserID(String id, TJSetUserIDListener listener) {
        Log.i("Tapjoy", "setUserID " + id);
        MAIN.post(listener::onSetUserIDSuccess);
    }
}
