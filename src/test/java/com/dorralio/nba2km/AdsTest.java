/*
 * These Robolectric tests drive the Tapjoy and LevelPlay glues with the calls the engine makes,
 * then start the ad video screen directly. Each step notes the size of TestApp.engineCalls() first
 * and compares only the calls made since, so launch traffic and earlier steps do not matter.
 * Dismissing or cancelling the latest AlertDialog is how the tests end an ad that is showing.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;

import com.dorralio.nba2km.ironsource.IronSourceGlue;
import com.draratix.android.sdk.videoplayer.DraraTixVideoPlayerActivity;

import adsession.AdSessionRegistry;
import playback.VideoPlayerFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVideoView;

import java.util.List;
import java.util.function.IntSupplier;

/** Ad networks driven as the engine drives them: Tapjoy (channel 80) and LevelPlay (channel 68); the DraraTix video screen. */
@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /** Calls a glue from a thread of its own, as the engine does. */
    private static int fromEngineThread(IntSupplier call) throws InterruptedException {
        // A one-element array carries the result out of the lambda, which cannot assign a local
        // variable. join() makes the thread's write visible before it is read.
        int[] result = new int[1];
        Thread engine = new Thread(() -> result[0] = call.getAsInt());
        engine.start();
        engine.join();
        return result[0];
    }

    @Test
    public void tapjoyPlacementIsShownAndRequestedAgain() throws InterruptedException {
        StaticLibLoader activity = TestApp.launch();
        CDTapjoyGlue tapjoy = new CDTapjoyGlue();
        tapjoy.onCreate(activity, null, "app1", "key1");
        int start = TestApp.engineCalls().size();
        // Before callConfigure, showAd answers -2 and delivers action 6 on channel 80, which is
        // the first entry in the list checked below.
        assertEquals(-2, tapjoy.showAd("rewarded_video"));
        // Calling onStop before configuring adds no engine call, as the expected list shows.
        tapjoy.onStop();
        tapjoy.setCustomID("p1");
        tapjoy.callConfigure("p1", new String[]{"rewarded_video"});
        tapjoy.setUserConsent(true);
        // callConfigure reports the placement as available (action 2). The log check after it
        // shows the id from setCustomID reaching the connect step, followed by consent.
        assertEquals(List.of("deliverBundle(80, {action=6})",
                "deliverBundle(80, {action=2, available=true, placement=\"rewarded_video\"})"), TestApp.engineCallsSince(start));
        assertEquals(List.of("connect user p1", "setUserConsent TRUE"),
                ShadowLog.getLogsForTag("Tapjoy").stream().map(i -> i.msg).toList());

        start = TestApp.engineCalls().size();
        // An unknown placement returns -1 and also delivers action 6. A shown ad returns 1 and
        // delivers action 3.
        assertEquals(-1, tapjoy.showAd("nope"));
        // This call runs off the main thread, so it shows that showAd succeeds when called the way
        // the engine calls it.
        assertEquals(1, fromEngineThread(() -> tapjoy.showAd("rewarded_video")));
        assertEquals(List.of("deliverBundle(80, {action=6})", "deliverBundle(80, {action=3})"), TestApp.engineCallsSince(start));
        start = TestApp.engineCalls().size();
        // Dismissing the dialog closes the ad with action 4. The placement is then reported
        // unavailable twice before it is reported available again.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        assertEquals(List.of("deliverBundle(80, {action=4})",
                "deliverBundle(80, {action=2, available=false, placement=\"rewarded_video\"})",
                "deliverBundle(80, {action=2, available=false, placement=\"rewarded_video\"})",
                "deliverBundle(80, {action=2, available=true, placement=\"rewarded_video\"})"), TestApp.engineCallsSince(start));
    }

    @Test
    public void levelPlayRewardedAdIsShownRewardedAndReloaded() throws InterruptedException {
        StaticLibLoader activity = TestApp.launch();
        IronSourceGlue levelPlay = new IronSourceGlue();
        levelPlay.onCreate(activity, null);
        int start = TestApp.engineCalls().size();
        // Unlike the Tapjoy glue, the refusals here deliver nothing: the only engine calls since
        // start are the two load reports.
        assertEquals("unknown", levelPlay.getAdStatus("DefaultRewardedVideo"));
        assertEquals(-2, levelPlay.showAd("DefaultRewardedVideo"));
        levelPlay.setCustomID("p1");
        levelPlay.setAdUnitID("unitA");
        levelPlay.setUserConsent(false);
        levelPlay.setDisableDueToAge(true);
        levelPlay.callConfigure("appKey1", new String[]{"DefaultRewardedVideo"});
        // Straight after callConfigure, the ad is not loaded yet, so showAd gives -1 and the
        // status reads "invalid". After the load reports arrive, the status reads "active".
        assertEquals(-1, levelPlay.showAd("DefaultRewardedVideo"));
        assertEquals("invalid", levelPlay.getAdStatus("DefaultRewardedVideo"));
        List<String> loaded = List.of("deliverBundle(68, {action=1, available=true})",
                "deliverBundle(68, {action=2, available=true, placement=\"DefaultRewardedVideo\"})");
        assertEquals(loaded, TestApp.engineCallsSince(start));
        assertEquals("active", levelPlay.getAdStatus("DefaultRewardedVideo"));
        // setUserConsent(false) becomes GDPR consent false for every listed network.
        // setDisableDueToAge(true) shows up as CCPA, do_not_sell and COPPA all set. The custom id
        // goes in at init.
        assertEquals(List.of("setGDPRConsents {AdMob=false, Chartboost=false, DraraTix=false, Facebook=false, "
                        + "Fyber=false, UnityAds=false, Vungle=false}", "setCCPA true", "setMetaData do_not_sell=true",
                "setCOPPA true", "init user p1"), ShadowLog.getLogsForTag("LevelPlay").stream().map(i -> i.msg).toList());

        start = TestApp.engineCalls().size();
        // The first show returns 1. A second show while that ad is still up returns -3.
        assertEquals(1, fromEngineThread(() -> levelPlay.showAd("DefaultRewardedVideo")));
        assertEquals(-3, levelPlay.showAd("DefaultRewardedVideo"));
        // The ad's dialog can be found only after the main looper has been idled.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        List<String> calls = TestApp.engineCallsSince(start);
        // The action 6 error from the -3 refusal reaches the engine before the shown ad's action
        // 3, which arrives only once the looper runs. On dismissal, the calls are reward (action
        // 5), close (action 4), then the same two load reports.
        assertEquals("deliverBundle(68, {action=6, errorCode=\"\", errorMessage=\"No ads to show\", errorPlace=\"Ironsource:showAd\"})",
                calls.get(0));
        assertEquals("deliverBundle(68, {Ab=\"A\", AdNetwork=\"placeholder\", AdPlatform=\"Ironsource\", AdUnit=\"unitA\", Country=\"US\", "
                + "EncryptedCPM=\"\", Precision=\"\", Revenue=\"0.0\", action=3, available=true})", calls.get(1));
        assertEquals(List.of("deliverBundle(68, {action=5, amount=1, placementName=\"DefaultRewardedVideo\", rewardName=\"Reward\", success=true})",
                "deliverBundle(68, {action=4})", loaded.get(0), loaded.get(1)), calls.subList(2, 6));
        // a later ad closed early earns no reward: FAILED, not FINISHED
        start = TestApp.engineCalls().size();
        // This show runs on the test thread. cancel() rather than dismiss() ends it.
        assertEquals(1, levelPlay.showAd("DefaultRewardedVideo"));
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        // The index is 1 because the show's action 3 comes first.
        assertEquals("deliverBundle(68, {action=6})", TestApp.engineCallsSince(start).get(1));
        start = TestApp.engineCalls().size();
        // Configuring again reloads the ad and delivers the same two load reports as the first
        // time.
        levelPlay.callConfigure("appKey1", new String[]{"DefaultRewardedVideo"});
        assertEquals(loaded, TestApp.engineCallsSince(start));
    }

    /** The ad network's video screen, started as its SDK starts it: plays the address, reports leaving and coming back. */
    @Test
    public void adVideoScreenPlaysAndReportsBackgrounding() {
        // The screen reads the video address from this extra. A session must be active before the
        // screen is built, and it is cleared in finally so later tests start without one.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DraraTixVideoPlayerActivity.class)
                .putExtra("com.draratix.android.VIDEO_URL", "https://cdn.example.com/ad.mp4");
        AdSessionRegistry.activeSession = new AdSessionRegistry.AdSession();
        try {
            ActivityController<DraraTixVideoPlayerActivity> screen = Robolectric.buildActivity(DraraTixVideoPlayerActivity.class, intent).setup();
            ViewGroup parent = screen.get().findViewById(com.draratix.android.R.id.draratix_video_player_parent);
            Fragment player = screen.get().getSupportFragmentManager().findFragmentById(parent.getId());
            assertTrue(player instanceof VideoPlayerFragment);
            VideoView video = (VideoView) player.getView();
            assertEquals(parent, video.getParent());
            assertEquals("https://cdn.example.com/ad.mp4", shadowOf(video).getVideoPath());
            assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
            // Pausing and then resuming, followed by idling the looper, makes the tracker log
            // BACKGROUNDED and then INPROGRESS.
            screen.pause().resume();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(List.of("BACKGROUNDED", "INPROGRESS"), TestApp.logs("AdProgressTracker"));
        } finally {
            AdSessionRegistry.activeSession = null;
        }
        // With no URL extra and no active session, the screen is already finishing after create.
        assertTrue(Robolectric.buildActivity(DraraTixVideoPlayerActivity.class).create().get().isFinishing());
    }
}
