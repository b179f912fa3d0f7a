package com.unity3d.mediation.rewarded;

import android.app.Activity;
import android.app.AlertDialog;

import com.unity3d.mediation.LevelPlay;
import com.unity3d.mediation.LevelPlayAdError;
import com.unity3d.mediation.LevelPlayAdInfo;

/**
 * Stand-in for a LevelPlay rewarded ad: an ad unit always fills, and the ad is a placeholder
 * dialog that rewards one "Reward" when it closes, unless the user backs out of it (cancel). No
 * placement is capped.
 */
public class LevelPlayRewardedAd {
    private final String adUnitId;
    private LevelPlayRewardedAdListener listener;
    private boolean ready;

    public LevelPlayRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(LevelPlayRewardedAdListener value) {
        listener = value;
    }

    public void loadAd() {
        LevelPlay.MAIN.post(() -> {
            if (adUnitId == null || adUnitId.isEmpty()) {
                listener.onAdLoadFailed(new LevelPlayAdError(1, "No ad unit"));
                return;
            }
            ready = true;
            listener.onAdLoaded(new LevelPlayAdInfo(adUnitId, null));
        });
    }

    public boolean isAdReady() {
        return ready;
    }

    public void showAd(Activity activity, String placement) {
        LevelPlayAdInfo info = new LevelPlayAdInfo(adUnitId, placement);
        if (!ready) {
            LevelPlay.MAIN.post(() -> listener.onAdDisplayFailed(new LevelPlayAdError(2, "No ad to show"), info));
            return;
        }
        ready = false;
        boolean[] skipped = {false};
        LevelPlay.MAIN.post(() -> {
            new AlertDialog.Builder(activity)
                    .setMessage("Ad: " + placement)
                    .setPositiveButton("Close", null)
                    .setOnCancelListener(d -> skipped[0] = true)
                    .setOnDismissListener(d -> {
                        // The reward always comes just before onAdClosed here, while in LevelPlay
                        // the two callbacks are independent and the reward may arrive before or
                        // after the close.
                        if (!skipped[0]) listener.onAdRewarded(new LevelPlayReward("Reward", 1), info);
                        listener.onAdClosed(info);
                    })
                    .show();
            listener.onAdDisplayed(info);
        });
    }

    public static boolean isPlacementCapped(String placement) {
        return false;
    }
}
