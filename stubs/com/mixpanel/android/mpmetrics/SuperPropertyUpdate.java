package com.mixpanel.android.mpmetrics;

import org.json.JSONObject;

/** Stand-in for Mixpanel's super-property update: returns the new super properties. */
public interface SuperPropertyUpdate {
    JSONObject update(JSONObject oldValues);
}
