package com.draratix.android.sdk.analytics;

/** Stand-in for the DraraTix ad SDK's ad progress states (an ad network, not rebuilt): the two the video screen sends. */
public enum AdProgressState {
    BACKGROUNDED,
    INPROGRESS
}
