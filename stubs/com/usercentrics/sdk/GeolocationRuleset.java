package com.usercentrics.sdk;

/** Stand-in for the consent SDK's geolocation ruleset: whether the banner is required here. */
public class GeolocationRuleset {
    private final boolean bannerRequiredAtLocation;

    GeolocationRuleset(boolean bannerRequiredAtLocation) {
        this.bannerRequiredAtLocation = bannerRequiredAtLocation;
    }
}
