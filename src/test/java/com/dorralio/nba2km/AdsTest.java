package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorralio.nba2km.ironsource.IronSourceGlue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Ad networks driven as the engine drives them: Tapjoy (channel 80) and LevelPlay (channel 68). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    @Test
    public void tapjoyPlacementIsShownAndRequestedAgain() {
        StaticLibLoader activity = TestApp.launch();
        CDTapjoyGlue tapjoy = new CDTapjoyGlue();
        tapjoy.onCreate(activity, null, "app1", "key1");
        int start = TestApp.engineCalls().size();
        assertEquals(-2, tapjoy.showAd("rewarded_video"));
        tapjoy.onStop();
        tapjoy.setCustomID("p1");
        tapjoy.callConfigure("p1", new String[]{"rewarded_video"});
        tapjoy.setUserConsent(true);
        assertEquals(List.of("deliverBundle(80, {action=6})",
                "deliverBundle(80, {action=2, available=true, placement=\"rewarded_video\"})"), TestApp.engineCallsSince(start));
        assertEquals(List.of("connect user p1", "setUserConsent TRUE"),
                ShadowLog.getLogsForTag("Tapjoy").stream().map(i -> i.msg).toList());

        start = TestApp.engineCalls().size();
        assertEquals(-1, tapjoy.showAd("nope"));
        assertEquals(1, tapjoy.showAd("rewarded_video"));
        assertEquals(List.of("deliverBundle(80, {action=6})", "deliverBundle(80, {action=3})"), TestApp.engineCallsSince(start));
        start = TestApp.engineCalls().size();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(List.of("deliverBundle(80, {action=4})",
                "deliverBundle(80, {action=2, available=false, placement=\"rewarded_video\"})",
                "deliverBundle(80, {action=2, available=false, placement=\"rewarded_video\"})",
                "deliverBundle(80, {action=2, available=true, placement=\"rewarded_video\"})"), TestApp.engineCallsSince(start));
    }

    @Test
    public void levelPlayRewardedAdIsShownRewardedAndReloaded() {
        StaticLibLoader activity = TestApp.launch();
        IronSourceGlue levelPlay = new IronSourceGlue();
        levelPlay.onCreate(activity, null);
        int start = TestApp.engineCalls().size();
        assertEquals("unknown", levelPlay.getAdStatus("DefaultRewardedVideo"));
        assertEquals(-2, levelPlay.showAd("DefaultRewardedVideo"));
        levelPlay.setCustomID("p1");
        levelPlay.setAdUnitID("unitA");
        levelPlay.setUserConsent(false);
        levelPlay.setDisableDueToAge(true);
        levelPlay.callConfigure("appKey1", new String[]{"DefaultRewardedVideo"});
        assertEquals(-1, levelPlay.showAd("DefaultRewardedVideo"));
        assertEquals("invalid", levelPlay.getAdStatus("DefaultRewardedVideo"));
        List<String> loaded = List.of("deliverBundle(68, {action=1, available=true})",
                "deliverBundle(68, {action=2, available=true, placement=\"DefaultRewardedVideo\"})");
        assertEquals(loaded, TestApp.engineCallsSince(start));
        assertEquals("active", levelPlay.getAdStatus("DefaultRewardedVideo"));
        assertEquals(List.of("setGDPRConsents {AdMob=false, Chartboost=false, DraraTix=false, Facebook=false, "
                        + "Fyber=false, UnityAds=false, Vungle=false}", "setCCPA true", "setMetaData do_not_sell=true",
                "setCOPPA true", "init user p1"), ShadowLog.getLogsForTag("LevelPlay").stream().map(i -> i.msg).toList());

        start = TestApp.engineCalls().size();
        assertEquals(1, levelPlay.showAd("DefaultRewardedVideo"));
        assertEquals(-3, levelPlay.showAd("DefaultRewardedVideo"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        List<String> calls = TestApp.engineCallsSince(start);
        assertEquals("deliverBundle(68, {action=6, errorCode=\"\", errorMessage=\"No ads to show\", errorPlace=\"Ironsource:showAd\"})",
                calls.get(0));
        assertEquals("deliverBundle(68, {Ab=\"A\", AdNetwork=\"placeholder\", AdPlatform=\"Ironsource\", AdUnit=\"unitA\", Country=\"US\", "
                + "EncryptedCPM=\"\", Precision=\"\", Revenue=\"0.0\", action=3, available=true})", calls.get(1));
        assertEquals(List.of("deliverBundle(68, {action=5, amount=1, placementName=\"DefaultRewardedVideo\", rewardName=\"Reward\", success=true})",
                "deliverBundle(68, {action=4})", loaded.get(0), loaded.get(1)), calls.subList(2, 6));
        start = TestApp.engineCalls().size();
        levelPlay.callConfigure("appKey1", new String[]{"DefaultRewardedVideo"});
        assertEquals(loaded, TestApp.engineCallsSince(start));
    }
}
