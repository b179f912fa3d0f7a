package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

/** Stand-in for the consent SDK's options. */
public class UsercentricsOptions {
    String ruleSetId;

    /** The local replacement has no log levels and no consent mediation. */
    public void setLoggerLevel(UsercentricsLoggerLevel level) {
    }

    public void setRuleSetId(String id) {
        ruleSetId = id;
    }

    public void setConsentMediation(boolean enabled) {
    }
}
