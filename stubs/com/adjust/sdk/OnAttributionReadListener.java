package com.adjust.sdk;

/** Stand-in for Adjust's OnAttributionReadListener. */
public interface OnAttributionReadListener {
    void onAttributionRead(AdjustAttribution attribution);
}
