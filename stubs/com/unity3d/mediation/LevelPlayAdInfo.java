package com.unity3d.mediation;

/** Stand-in for LevelPlay's ad info: a placeholder ad from no network, earning nothing. */
public class LevelPlayAdInfo {
    private final String adUnitId;
    private final String placementName;

    public LevelPlayAdInfo(String adUnitId, String placementName) {
        this.adUnitId = adUnitId;
        this.placementName = placementName;
    }

    public String getCountry() {
        return java.util.Locale.getDefault().getCountry();
    }

    /**
     * Always "A" here, while LevelPlay reports the user's A/B test group.
     */
    public String getAb() {
        return "A";
    }

    public String getAdNetwork() {
        return "placeholder";
    }

    public double getRevenue() {
        return 0;
    }

    public String getPrecision() {
        return "";
    }

    public String getEncryptedCPM() {
        return "";
    }

    public String getPlacementName() {
        return placementName;
    }

    @Override
    public String toString() {
        return "adUnitId: " + adUnitId + ", placementName: " + placementName;
    }
}
