package com.usercentrics.sdk;

/** Stand-in for the consent SDK's geolocation ruleset: whether the banner is required here. */
public class GeolocationRuleset {
    private final String activeSettingsId;
    private final boolean bannerRequiredAtLocation;

    GeolocationRuleset(String activeSettingsId, boolean bannerRequiredAtLocation) {
        this.activeSettingsId = activeSettingsId;
        this.bannerRequiredAtLocation = bannerRequiredAtLocation;
    }
}
