package com.usercentrics.sdk;

import java.util.List;

/** Stand-in for the consent SDK's banner response. */
public class UsercentricsConsentUserResponse {
    private final String controllerId;
    private final List<UsercentricsServiceConsent> consents;
    private final UsercentricsUserInteraction userInteraction;

    UsercentricsConsentUserResponse(String controllerId, List<UsercentricsServiceConsent> consents,
                                    UsercentricsUserInteraction userInteraction) {
        this.controllerId = controllerId;
        this.consents = consents;
        this.userInteraction = userInteraction;
    }

    public String getControllerId() { return controllerId; }
    public List<UsercentricsServiceConsent> getConsents() { return consents; }
    public UsercentricsUserInteraction getUserInteraction() { return userInteraction; }
}
