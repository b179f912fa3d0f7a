package com.adjust.sdk;

/** Stand-in for Adjust's third-party sharing setting. */
public class AdjustThirdPartySharing {
    final Boolean enabled;

    public AdjustThirdPartySharing(Boolean enabled) {
        this.enabled = enabled;
    }
}
