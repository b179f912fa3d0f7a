package com.usercentrics.sdk;

/** Stand-in for the consent SDK's kind of user interaction with the banner. */
public enum UsercentricsUserInteraction {
    ACCEPT_ALL, DENY_ALL, GRANULAR, NO_INTERACTION
}
