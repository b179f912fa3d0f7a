package com.mixpanel.android.mpmetrics;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the Mixpanel analytics library, whose servers can't be reached here: a small
 * working replacement that records locally. Events and profile updates are queued with the super
 * properties and the distinct id; flush() moves the queue to the app's file
 * "mixpanel-<token>.jsonl". The distinct id and super properties are kept in private preferences.
 * Every record is logged under tag MixpanelAPI.
 */
public class MixpanelAPI {
    private static final String TAG = "MixpanelAPI";
    private static final Map<String, MixpanelAPI> instances = new HashMap<>();

    private final Context context;
    private final String token;
    private final SharedPreferences prefs;
    private final Map<String, Long> timedEvents = new HashMap<>();
    /**
     * The queue lives only in memory and is lost with the process, while Mixpanel keeps its queue
     * in a database and also flushes it on a timer, not only when flush() is called.
     */
    private final List<JSONObject> queue = new ArrayList<>();
    private final People people = new People();

    private MixpanelAPI(Context context, String token) {
        this.context = context;
        this.token = token;
        prefs = context.getSharedPreferences("mixpanel-" + token, Context.MODE_PRIVATE);
    }

    /**
     * The trackAutomaticEvents argument is ignored here, while Mixpanel tracks its automatic
     * events such as first app open when it is true.
     */
    public static synchronized MixpanelAPI getInstance(Context context, String token, boolean trackAutomaticEvents) {
        Context app = context.getApplicationContext();
        MixpanelAPI instance = instances.get(token);
        if (instance == null || instance.context != app) {
            instance = new MixpanelAPI(app, token);
            instances.put(token, instance);
        }
        return instance;
    }

    public void track(String eventName) {
        track(eventName, null);
    }

    public synchronized void track(String eventName, JSONObject properties) {
        try {
            JSONObject merged = getSuperProperties();
            if (properties != null) {
                for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    merged.put(key, properties.get(key));
                }
            }
            Long started = timedEvents.remove(eventName);
            if (started != null) merged.put("$duration", (System.currentTimeMillis() - started) / 1000.0);
            // Only the super properties, time, distinct_id and token are added here, while
            // Mixpanel also adds default device and library properties such as $os and mp_lib.
            merged.put("time", System.currentTimeMillis());
            merged.put("distinct_id", getDistinctId());
            merged.put("token", token);
            enqueue("track", new JSONObject().put("event", eventName).put("properties", merged));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to track " + eventName, e);
        }
    }

    private void enqueue(String kind, JSONObject record) {
        queue.add(record);
        Log.i(TAG, kind + " " + record);
    }

    public synchronized void timeEvent(String eventName) {
        timedEvents.put(eventName, System.currentTimeMillis());
    }

    public synchronized JSONObject getSuperProperties() {
        try {
            return new JSONObject(prefs.getString("super_properties", "{}"));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    private void storeSuperProperties(JSONObject properties) {
        prefs.edit().putString("super_properties", properties.toString()).apply();
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        JSONObject current = getSuperProperties();
        try {
            for (Iterator<String> keys = properties.keys(); keys.hasNext(); ) {
                String key = keys.next();
                current.put(key, properties.get(key));
            }
        } catch (JSONException e) {
            Log.e(TAG, "Unable to register super properties", e);
        }
        storeSuperProperties(current);
    }

    public synchronized void unregisterSuperProperty(String name) {
        JSONObject current = getSuperProperties();
        current.remove(name);
        storeSuperProperties(current);
    }

    public synchronized void updateSuperProperties(SuperPropertyUpdate update) {
        JSONObject updated = update.update(getSuperProperties());
        if (updated != null) storeSuperProperties(updated);
    }

    public synchronized String getDistinctId() {
        String id = prefs.getString("distinct_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("distinct_id", id).apply();
        }
        return id;
    }

    public synchronized void identify(String distinctId) {
        prefs.edit().putString("distinct_id", distinctId).apply();
        Log.i(TAG, "identify " + distinctId);
    }

    public void alias(String alias, String original) {
        try {
            track("$create_alias", new JSONObject().put("alias", alias).put("distinct_id", original));
        } catch (JSONException e) {
            Log.e(TAG, "Unable to alias " + alias, e);
        }
    }

    /** Forgets the user: a new distinct id, no super properties, no timed events. */
    public synchronized void reset() {
        prefs.edit().clear().apply();
        timedEvents.clear();
        Log.i(TAG, "reset");
    }

    public synchronized void flush() {
        try (FileOutputStream out = context.openFileOutput("mixpanel-" + token + ".jsonl", Context.MODE_APPEND)) {
            for (JSONObject record : queue) out.write((record + "\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            Log.e(TAG, "Unable to flush", e);
            return;
        }
        Log.i(TAG, "flush " + queue.size());
        queue.clear();
    }

    public People getPeople() {
        return people;
    }

    /** The profile of the current distinct id. */
    public class People {
        public void set(String property, Object value) {
            update("$set", property, value);
        }

        public void trackCharge(double amount, JSONObject properties) {
            try {
                JSONObject charge = properties == null ? new JSONObject() : new JSONObject(properties.toString());
                charge.put("$amount", amount).put("$time", System.currentTimeMillis());
                update("$append", "$transactions", charge);
            } catch (JSONException e) {
                Log.e(TAG, "Unable to track a charge", e);
            }
        }

        private void update(String operation, String property, Object value) {
            synchronized (MixpanelAPI.this) {
                try {
                    enqueue("people", new JSONObject().put("$distinct_id", getDistinctId()).put("$token", token)
                            .put(operation, new JSONObject().put(property, value)));
                } catch (JSONException e) {
                    Log.e(TAG, "Unable to update " + property, e);
                }
            }
        }
    }
}
