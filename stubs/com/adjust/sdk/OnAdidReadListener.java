package com.adjust.sdk;

/** Stand-in for Adjust's OnAdidReadListener. */
public interface OnAdidReadListener {
    void onAdidRead(String adid);
}
