package com.dorralio.nba2km;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Stand-in for the game's native C++ engine, which is not part of this repo. Each entry point
 * that the Java layer calls through JNI writes one line to the log under tag
 * "CDAndroidNativeCalls", as name(arg, arg, ...), and holds no game logic. Calls that return a
 * value give the neutral answer their callers expect, written after " -> ".
 */
public final class CDAndroidNativeCalls {
    private static final String TAG = "CDAndroidNativeCalls";

    private CDAndroidNativeCalls() {
    }

    private static void call(String name, Object... args) {
        Log.i(TAG, line(name, args));
    }

    private static <T> T answer(T result, String name, Object... args) {
        Log.i(TAG, line(name, args) + " -> " + render(result));
        return result;
    }

    private static String line(String name, Object... args) {
        StringBuilder sb = new StringBuilder(name).append('(');
        for (int i = 0; i < args.length; i++) {
            if (i > 0) sb.append(", ");
            sb.append(render(args[i]));
        }
        return sb.append(')').toString();
    }

    private static String render(Object value) {
        if (value == null) return "null";
        if (value instanceof String) return "\"" + value + "\"";
        if (value instanceof Activity) return value.getClass().getSimpleName();
        if (value instanceof Bundle) {
            Bundle bundle = (Bundle) value;
            List<String> keys = new ArrayList<>(bundle.keySet());
            Collections.sort(keys);
            StringBuilder sb = new StringBuilder("{");
            for (String key : keys) {
                if (sb.length() > 1) sb.append(", ");
                sb.append(key).append('=').append(render(bundle.get(key)));
            }
            return sb.append('}').toString();
        }
        if (value instanceof Intent) {
            Intent intent = (Intent) value;
            return "Intent{" + intent.getAction() + ", " + intent.getDataString() + ", "
                    + render(intent.getExtras()) + "}";
        }
        if (value.getClass().isArray()) {
            StringBuilder sb = new StringBuilder("[");
            for (int i = 0; i < Array.getLength(value); i++) {
                if (i > 0) sb.append(", ");
                sb.append(render(Array.get(value, i)));
            }
            return sb.append(']').toString();
        }
        return String.valueOf(value);
    }

    // Deliveries from Java to the engine, by channel number.
    public static void deliverBoolean(int channel, boolean value) { call("deliverBoolean", channel, value); }
    public static void deliverLong(int channel, long value) { call("deliverLong", channel, value); }
    public static void deliverString(int channel, String value) { call("deliverString", channel, value); }
    public static void deliverBundle(int channel, Bundle value) { call("deliverBundle", channel, value); }
    public static void deliverBundleArray(int channel, Bundle[] value) { call("deliverBundleArray", channel, value); }
    public static void deliverObject(int channel, Object value) { call("deliverObject", channel, value); }

    public static void deliverPurchaseItemDescription(String description, String type, String price, String sku,
            String description2, String title, String priceMicros, String currency) {
        call("deliverPurchaseItemDescription", description, type, price, sku, description2, title, priceMicros, currency);
    }

    public static void deliverPurchaseResponse(int code, String transactionId, String sku, String receiptJson) {
        call("deliverPurchaseResponse", code, transactionId, sku, receiptJson);
    }

    public static void deliverHTTPResults(long userPtr, byte[] body, int code, String message, String headers,
            String contentType, String filePath) {
        call("deliverHTTPResults", userPtr, body, code, message, headers, contentType, filePath);
    }

    public static void setHTTPProcessInstance(long userPtr, Object task) { call("setHTTPProcessInstance", userPtr, task); }

    // Lifecycle.
    public static void onMainActivityCreate(Activity activity) { call("onMainActivityCreate", activity); }
    public static void onCreate(Activity activity, Bundle savedInstanceState) { call("onCreate", activity, savedInstanceState); }
    public static void onCreateDelayed(Activity activity, Bundle savedInstanceState) { call("onCreateDelayed", activity, savedInstanceState); }
    public static void onStart(Activity activity) { call("onStart", activity); }
    public static void onResume() { call("onResume"); }
    public static void onPause() { call("onPause"); }
    public static void onStop() { call("onStop"); }
    public static void onDestroy() { call("onDestroy"); }
    public static void onNewIntent(Activity activity, Intent intent) { call("onNewIntent", activity, intent); }
    public static void onSaveInstanceState(Bundle outState) { call("onSaveInstanceState", outState); }
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        call("onActivityResult", activity, requestCode, resultCode, data);
    }

    // Input.
    public static boolean onKeyEvent(int downUp, int action, int keyCode, int repeat, int metaState, int flags,
            int scanCode, int unicodeChar, String characters, long eventTime) {
        return answer(false, "onKeyEvent", downUp, action, keyCode, repeat, metaState, flags, scanCode, unicodeChar,
                characters, eventTime);
    }

    public static void onGamepadButtonEvent(int buttons) { call("onGamepadButtonEvent", buttons); }
    public static void onJoystickEvent(float lx, float ly, float rx, float ry) { call("onJoystickEvent", lx, ly, rx, ry); }
    public static void onTextChanged(String text, int cursor) { call("onTextChanged", text, cursor); }
    public static void onSensorChanged(int type, long timestamp, float x, float y, float z, int rotation) {
        call("onSensorChanged", type, timestamp, x, y, z, rotation);
    }

    // Queries.
    public static boolean onEmbeddedBrowserEvent(int event, String url) { return answer(true, "onEmbeddedBrowserEvent", event, url); }
    public static String[] getCloudSettingStrings(String key) { return answer(null, "getCloudSettingStrings", key); }
    public static int getCloudSettingInt(String key, int defaultValue) { return answer(defaultValue, "getCloudSettingInt", key, defaultValue); }
    public static String GetStringFromID(String id) { return answer(id, "GetStringFromID", id); }

    public static void deliverConsumptionResponse(int code, String transactionIdText, String sku,
            com.android.billingclient.api.Purchase purchase, boolean prePurchaseConsumption, int transactionId) {
        call("deliverConsumptionResponse", code, transactionIdText, sku, purchase, prePurchaseConsumption, transactionId);
    }
}
