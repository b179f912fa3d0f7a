package com.adjust.sdk;

/** Stand-in for Adjust's OnAttributionChangedListener. */
public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
