package com.usercentrics.sdk;

import com.usercentrics.sdk.v2.location.data.UsercentricsLocation;

import java.util.List;

/** Stand-in for the consent SDK's ready status. */
public class UsercentricsReadyStatus {
    private final boolean shouldCollectConsent;
    private final List<UsercentricsServiceConsent> consents;
    private final GeolocationRuleset geolocationRuleset;
    private final UsercentricsLocation location;

    UsercentricsReadyStatus(boolean shouldCollectConsent, List<UsercentricsServiceConsent> consents,
                            GeolocationRuleset geolocationRuleset, UsercentricsLocation location) {
        this.shouldCollectConsent = shouldCollectConsent;
        this.consents = consents;
        this.geolocationRuleset = geolocationRuleset;
        this.location = location;
    }

    public boolean getShouldCollectConsent() { return shouldCollectConsent; }
    public List<UsercentricsServiceConsent> getConsents() { return consents; }
    public GeolocationRuleset getGeolocationRuleset() { return geolocationRuleset; }
    public UsercentricsLocation component4() { return location; }
}
