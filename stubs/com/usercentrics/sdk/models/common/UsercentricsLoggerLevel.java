package com.usercentrics.sdk.models.common;

/** Stand-in for the consent SDK's logger level. */
public enum UsercentricsLoggerLevel {
    DEBUG
}
