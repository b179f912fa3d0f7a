package com.adjust.sdk;

/** Stand-in for Adjust's attribution; a field that was not given is "". */
public class AdjustAttribution {
    public String trackerToken = "";
    public String trackerName = "";
    public String network = "";
    public String campaign = "";
    public String adgroup = "";
    public String creative = "";
    public String clickLabel = "";
}
