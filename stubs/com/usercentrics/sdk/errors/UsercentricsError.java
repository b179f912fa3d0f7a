package com.usercentrics.sdk.errors;

/** Stand-in for the consent SDK's error. */
public class UsercentricsError extends Exception {
    public UsercentricsError(String message) {
        super(message);
    }
}
