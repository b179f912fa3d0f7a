package com.usercentrics.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.usercentrics.sdk.errors.UsercentricsError;
import com.usercentrics.sdk.services.tcf.interfaces.TCFData;
import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Stand-in for the consent SDK's instance. Settings file (files/usercentrics-&lt;ruleSetId&gt;.json):
 * {"services": [{"templateId", "dataProcessor", "version", "essential", "vendorId", "purposes"}],
 * "bannerRequiredIn": ["US", ...] (no key: no geolocation rule), "tcf": true|false}. Sessions are
 * kept in preferences "usercentrics": the current controller id, and per controller id the
 * decisions and when they were made.
 */
public class UsercentricsSDK {
    private final SharedPreferences store;
    private final JSONArray services;
    private final boolean tcf;
    private final GeolocationRuleset ruleset;
    private final UsercentricsLocation location;

    UsercentricsSDK(Context context, String ruleSetId) throws IOException, JSONException {
        File file = new File(context.getFilesDir(), "usercentrics-" + ruleSetId + ".json");
        JSONObject settings = new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        services = settings.getJSONArray("services");
        tcf = settings.optBoolean("tcf");
        // The country comes from the device's first locale rather than from a lookup by the SDK's
        // service, so a device set to another region's locale gets that region's banner rule.
        String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
        location = new UsercentricsLocation(country);
        JSONArray required = settings.optJSONArray("bannerRequiredIn");
        ruleset = required == null ? null : new GeolocationRuleset(required.toString().contains("\"" + country + "\""));
        store = context.getSharedPreferences("usercentrics", Context.MODE_PRIVATE);
    }

    public String getControllerId() {
        return store.getString("controllerId", "");
    }

    public void restoreUserSession(String controllerId, Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                                   Function1<? super UsercentricsError, Unit> onFailure) {
        // Only sessions saved on this device can be restored here. The SDK fetches the session for
        // a controller id from its service, so a session made on another device restores there
        // too.
        if (store.contains("session." + controllerId)) {
            store.edit().putString("controllerId", controllerId).commit();
            UsercentricsReadyStatus status = status();
            Usercentrics.post(() -> onSuccess.invoke(status));
        } else {
            Usercentrics.post(() -> onFailure.invoke(new UsercentricsError("No session on this device for " + controllerId)));
        }
    }

    public void clearUserSession(Function1<? super UsercentricsReadyStatus, Unit> onSuccess,
                                 Function1<? super UsercentricsError, Unit> onFailure) {
        store.edit().remove("controllerId").commit();
        UsercentricsReadyStatus status = status();
        Usercentrics.post(() -> onSuccess.invoke(status));
    }

    public void getTCFData(Function1<? super TCFData, Unit> callback) {
        TCFData data = new TCFData(tcf ? tcString() : "");
        Usercentrics.post(() -> callback.invoke(data));
    }

    UsercentricsReadyStatus status() {
        return new UsercentricsReadyStatus(decisions() == null, consents(decisions()), ruleset, location);
    }

    /** The current session's decisions, by template id, or null when none are stored. */
    private JSONObject decisions() {
        try {
            return new JSONObject(store.getString("session." + getControllerId(), null));
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    List<UsercentricsServiceConsent> consents(JSONObject decisions) {
        List<UsercentricsServiceConsent> list = new ArrayList<>();
        for (int i = 0; i < services.length(); i++) {
            JSONObject service = services.optJSONObject(i);
            String id = service.optString("templateId");
            boolean essential = service.optBoolean("essential");
            list.add(new UsercentricsServiceConsent(id, service.optString("dataProcessor", id), service.optString("version"),
                    essential || (decisions != null && decisions.optBoolean(id)), essential));
        }
        return list;
    }

    /** Stores the user's decisions (a controller id is made when there is none) and answers the banner. */
    UsercentricsConsentUserResponse choose(Map<String, Boolean> decisions, UsercentricsUserInteraction interaction) {
        String id = getControllerId();
        if (id.isEmpty()) id = UUID.randomUUID().toString().replace("-", "");
        JSONObject session = new JSONObject(decisions);
        store.edit().putString("controllerId", id).putString("session." + id, session.toString())
                .putLong("time." + id, System.currentTimeMillis()).commit();
        return new UsercentricsConsentUserResponse(id, consents(session), interaction);
    }

    UsercentricsConsentUserResponse unchanged() {
        return new UsercentricsConsentUserResponse(getControllerId(), consents(decisions()),
                UsercentricsUserInteraction.NO_INTERACTION);
    }

    /** A TCF v2 core string: the consented services' vendor ids and purposes. */
    private String tcString() {
        BitSet vendors = new BitSet();
        long purposes = 0;
        List<UsercentricsServiceConsent> consents = consents(decisions());
        for (int c = 0; c < consents.size(); c++) {
            JSONObject service = services.optJSONObject(c);
            if (!consents.get(c).getStatus() || service.optInt("vendorId") <= 0) continue;
            vendors.set(service.optInt("vendorId"));
            JSONArray purposeIds = service.optJSONArray("purposes");
            for (int i = 0; purposeIds != null && i < purposeIds.length(); i++) purposes |= 1L << (24 - purposeIds.optInt(i));
        }
        long time = store.getLong("time." + getControllerId(), 0) / 100;
        String countryCode = location.getCountryCode().length() == 2 ? location.getCountryCode() : "AA";
        Bits bits = new Bits();
        // Several header fields are fixed here: CMP id 0, CMP version 1, vendor list version 1 and
        // policy version 4, with no legitimate-interest bits and no publisher restrictions. A
        // registered CMP such as the SDK writes its own nonzero CMP id and the vendor list version
        // it actually loaded.
        bits.add(2, 6).add(time, 36).add(time, 36).add(0, 12).add(1, 12).add(1, 6).add(letters("EN"), 12)
                .add(1, 12).add(4, 6).add(1, 1).add(0, 1).add(0, 12).add(purposes, 24).add(0, 24).add(0, 1)
                .add(letters(countryCode), 12).add(Math.max(0, vendors.length() - 1), 16).add(0, 1);
        for (int v = 1; v < vendors.length(); v++) bits.add(vendors.get(v) ? 1 : 0, 1);
        bits.add(0, 16).add(0, 1).add(0, 12);
        return Base64.encodeToString(bits.bytes(), Base64.URL_SAFE | Base64.NO_PADDING | Base64.NO_WRAP);
    }

    private static long letters(String code) {
        return ((code.charAt(0) - 'A') << 6) | (code.charAt(1) - 'A');
    }

    private static final class Bits {
        private final BitSet set = new BitSet();
        private int length;

        Bits add(long value, int width) {
            for (int i = width - 1; i >= 0; i--) set.set(length++, ((value >> i) & 1) == 1);
            return this;
        }

        byte[] bytes() {
            byte[] out = new byte[(length + 7) / 8];
            for (int i = 0; i < length; i++) if (set.get(i)) out[i / 8] |= (byte) (0x80 >> (i % 8));
            return out;
        }
    }
}
