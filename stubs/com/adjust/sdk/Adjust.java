package com.adjust.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

/**
 * Stand-in for the Adjust attribution SDK (not rebuilt): it reads what the app hands it. A link's
 * adj_t, adj_campaign, adj_adgroup, adj_creative and adj_label parameters make the attribution;
 * the attribution lasts for the session that initSdk starts; the ad id is a local one kept in private preferences; what is tracked is logged under tag
 * Adjust. Callbacks are posted to the main looper.
 */
public class Adjust {
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static AdjustConfig config;
    private static AdjustAttribution attribution;

    public static void initSdk(AdjustConfig value) {
        config = value;
        attribution = null;
        // Only logs here, whereas the Adjust SDK starts tracking sessions from this call and sends
        // the install to its servers.
        Log.i("Adjust", "initSdk " + value.appToken + " " + value.environment);
    }

    public static void processDeeplink(AdjustDeeplink deeplink, Context context) {
        Uri uri = deeplink.uri;
        if (uri.isHierarchical() && (uri.getQueryParameter("adj_t") != null || uri.getQueryParameter("adj_campaign") != null
                || uri.getQueryParameter("adj_adgroup") != null || uri.getQueryParameter("adj_creative") != null
                || uri.getQueryParameter("adj_label") != null)) {
            AdjustAttribution a = new AdjustAttribution();
            a.trackerToken = param(uri, "adj_t");
            a.campaign = param(uri, "adj_campaign");
            a.adgroup = param(uri, "adj_adgroup");
            a.creative = param(uri, "adj_creative");
            a.clickLabel = param(uri, "adj_label");
            attribution = a;
            OnAttributionChangedListener listener = config.attributionChangedListener;
            if (listener != null) MAIN.post(() -> listener.onAttributionChanged(a));
        }
        // The link is launched here through the deferred listener, whereas the Adjust SDK only
        // reports the link for reattribution and calls that listener for deferred deep links that
        // its servers return after install.
        OnDeferredDeeplinkResponseListener deferred = config.deferredDeeplinkResponseListener;
        MAIN.post(() -> {
            if (deferred == null || deferred.launchReceivedDeeplink(uri)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        });
    }

    private static String param(Uri uri, String name) {
        String value = uri.getQueryParameter(name);
        return value == null ? "" : value;
    }

    public static void getAdid(OnAdidReadListener listener) {
        SharedPreferences prefs = config.context.getSharedPreferences("adjust", Context.MODE_PRIVATE);
        String adid = prefs.getString("adid", null);
        if (adid == null) {
            adid = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("adid", adid).apply();
        }
        String id = adid;
        MAIN.post(() -> listener.onAdidRead(id));
    }

    public static void getAttribution(OnAttributionReadListener listener) {
        AdjustAttribution a = attribution;
        MAIN.post(() -> listener.onAttributionRead(a));
    }

    public static void addGlobalPartnerParameter(String key, String value) {
        Log.i("Adjust", "addGlobalPartnerParameter " + key + "=" + value);
    }

    public static void trackThirdPartySharing(AdjustThirdPartySharing sharing) {
        Log.i("Adjust", "trackThirdPartySharing " + sharing.enabled);
    }

    public static void trackEvent(AdjustEvent event) {
        Log.i("Adjust", "trackEvent " + event.token + (event.currency == null ? "" : " " + event.revenue + " " + event.currency));
    }
}
