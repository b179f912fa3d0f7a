package com.unity3d.mediation;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

/** Stand-in for LevelPlay's privacy settings: logs them under tag LevelPlay. */
public class LevelPlayPrivacySettings {
    public static void setCOPPA(boolean value) {
        Log.i("LevelPlay", "setCOPPA " + value);
    }

    public static void setGDPRConsents(Map<String, Boolean> consents) {
        Log.i("LevelPlay", "setGDPRConsents " + new TreeMap<>(consents));
    }

    public static void setCCPA(boolean value) {
        Log.i("LevelPlay", "setCCPA " + value);
    }
}
