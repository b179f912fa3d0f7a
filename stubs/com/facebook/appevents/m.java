package com.facebook.appevents;

import android.os.Bundle;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.TreeMap;

/** Stand-in for the Facebook SDK's app-events logger core (obfuscated com.facebook.appevents.m). */
public class m {
    public void e(String eventName, Bundle parameters) {
        record(eventName, parameters);
    }

    public void h(BigDecimal amount, Currency currency, Bundle parameters) {
        record("fb_mobile_purchase " + amount.toPlainString() + " " + currency.getCurrencyCode(), parameters);
    }

    private static void record(String event, Bundle parameters) {
        TreeMap<String, Object> params = new TreeMap<>();
        if (parameters != null) for (String key : parameters.keySet()) params.put(key, parameters.get(key));
        synchronized (k.pending) {
            k.pending.add(event + " " + params);
        }
    }
}
