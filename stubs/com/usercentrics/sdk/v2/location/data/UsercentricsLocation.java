package com.usercentrics.sdk.v2.location.data;

/** Stand-in for the consent SDK's location: the device's country. */
public class UsercentricsLocation {
    private final String countryCode;

    public UsercentricsLocation(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
