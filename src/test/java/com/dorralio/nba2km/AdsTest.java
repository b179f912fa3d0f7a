package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Ad networks driven as the engine drives them: Tapjoy (channel 80) and LevelPlay (channel 68). */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    private static List<String> newEngineCalls(int from) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = TestApp.engineCalls();
        return calls.subList(from, calls.size());
    }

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
                "deliverBundle(80, {action=2, available=true, placement=\"rewarded_video\"})"), newEngineCalls(start));
        assertEquals("connect user p1", ShadowLog.getLogsForTag("Tapjoy").get(0).msg);
        assertEquals("setUserConsent TRUE", ShadowLog.getLogsForTag("Tapjoy").get(1).msg);

        start = TestApp.engineCalls().size();
        assertEquals(-1, tapjoy.showAd("nope"));
        assertEquals(1, tapjoy.showAd("rewarded_video"));
        assertEquals(List.of("deliverBundle(80, {action=6})", "deliverBundle(80, {action=3})"), newEngineCalls(start));
        start = TestApp.engineCalls().size();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(List.of("deliverBundle(80, {action=4})",
                "deliverBundle(80, {action=2, available=false, placement=\"rewarded_video\"})",
                "deliverBundle(80, {action=2, available=false, placement=\"rewarded_video\"})",
                "deliverBundle(80, {action=2, available=true, placement=\"rewarded_video\"})"), newEngineCalls(start));
    }
}
