package com.adjust.sdk;

import android.content.Context;

/** Stand-in for Adjust's configuration: keeps the app token, environment and listeners. */
public class AdjustConfig {
    public static final String ENVIRONMENT_SANDBOX = "sandbox";
    public static final String ENVIRONMENT_PRODUCTION = "production";

    final Context context;
    final String appToken;
    final String environment;
    OnAttributionChangedListener attributionChangedListener;
    OnDeferredDeeplinkResponseListener deferredDeeplinkResponseListener;

    /**
     * Adjust validates the app token and environment here, but this stub accepts any values.
     */
    public AdjustConfig(Context context, String appToken, String environment) {
        this.context = context.getApplicationContext();
        this.appToken = appToken;
        this.environment = environment;
    }

    public void setOnAttributionChangedListener(OnAttributionChangedListener listener) {
        attributionChangedListener = listener;
    }

    public void setOnDeferredDeeplinkResponseListener(OnDeferredDeeplinkResponseListener listener) {
        deferredDeeplinkResponseListener = listener;
    }
}
