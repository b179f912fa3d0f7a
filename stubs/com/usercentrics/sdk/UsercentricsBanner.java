package com.usercentrics.sdk;

import android.app.AlertDialog;
import android.content.Context;
import android.widget.LinearLayout;
import android.widget.Switch;

import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the consent SDK's banner: a real dialog. The first layer offers accept all, deny
 * all and more (the second layer); the second has one switch per service (tagged with its
 * template id) and save. Back or cancel answers NO_INTERACTION and keeps the stored choice.
 */
public class UsercentricsBanner {
    private final Context context;

    /**
     * bannerSettings is ignored here, so the dialog always looks the same; the SDK's banner
     * applies the layout, colours and other styling passed in these settings.
     */
    public UsercentricsBanner(Context context, Object bannerSettings) {
        this.context = context;
    }

    public void showFirstLayer(Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        UsercentricsSDK sdk = Usercentrics.getInstance();
        StringBuilder text = new StringBuilder("This game uses these services:");
        for (UsercentricsServiceConsent consent : sdk.unchanged().getConsents())
            text.append("\n- ").append(consent.getDataProcessor());
        new AlertDialog.Builder(context).setTitle("Privacy settings").setMessage(text)
                .setPositiveButton("Accept all", (d, w) -> callback.invoke(sdk.choose(all(sdk, true), UsercentricsUserInteraction.ACCEPT_ALL)))
                .setNegativeButton("Deny all", (d, w) -> callback.invoke(sdk.choose(all(sdk, false), UsercentricsUserInteraction.DENY_ALL)))
                .setNeutralButton("More", (d, w) -> showSecondLayer(callback))
                .setOnCancelListener(d -> callback.invoke(sdk.unchanged()))
                .show();
    }

    public void showSecondLayer(Function1<? super UsercentricsConsentUserResponse, Unit> callback) {
        UsercentricsSDK sdk = Usercentrics.getInstance();
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        for (UsercentricsServiceConsent consent : sdk.unchanged().getConsents()) {
            Switch service = new Switch(context);
            service.setText(consent.getDataProcessor());
            service.setTag(consent.getTemplateId());
            service.setChecked(consent.getStatus());
            service.setEnabled(!consent.isEssential());
            list.addView(service);
        }
        new AlertDialog.Builder(context).setTitle("Privacy settings").setView(list)
                .setPositiveButton("Save", (d, w) -> {
                    Map<String, Boolean> decisions = new HashMap<>();
                    for (int i = 0; i < list.getChildCount(); i++) {
                        Switch service = (Switch) list.getChildAt(i);
                        decisions.put((String) service.getTag(), service.isChecked());
                    }
                    callback.invoke(sdk.choose(decisions, UsercentricsUserInteraction.GRANULAR));
                })
                .setOnCancelListener(d -> callback.invoke(sdk.unchanged()))
                .show();
    }

    private static Map<String, Boolean> all(UsercentricsSDK sdk, boolean accepted) {
        Map<String, Boolean> decisions = new HashMap<>();
        for (UsercentricsServiceConsent consent : sdk.unchanged().getConsents())
            decisions.put(consent.getTemplateId(), accepted || consent.isEssential());
        return decisions;
    }
}
