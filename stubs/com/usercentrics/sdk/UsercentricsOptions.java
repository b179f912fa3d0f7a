package com.usercentrics.sdk;

import com.usercentrics.sdk.models.common.UsercentricsLoggerLevel;

/** Stand-in for the consent SDK's options. */
public class UsercentricsOptions {
    String ruleSetId;
    UsercentricsLoggerLevel loggerLevel;
    boolean consentMediation;

    public void setLoggerLevel(UsercentricsLoggerLevel level) {
        loggerLevel = level;
    }

    public void setRuleSetId(String id) {
        ruleSetId = id;
    }

    public void setConsentMediation(boolean enabled) {
        consentMediation = enabled;
    }
}
