package com.usercentrics.sdk.services.tcf.interfaces;

/** Stand-in for the consent SDK's TCF data: the TC string of the stored decisions. */
public class TCFData {
    private final String tcString;

    public TCFData(String tcString) {
        this.tcString = tcString;
    }
}
