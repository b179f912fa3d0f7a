/*
 * Launches StaticLibLoader the way Android does and checks the exact order of the calls the engine
 * receives, the view placed on screen and the window setup. It then launches a second time in the
 * same process under TestApp.ExitTrap, expecting an exit with status 0 and no new engine calls.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

/** Job S1: Android launches StaticLibLoader, which loads the engine and hands it the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launchReachesTheEngine() {
        StaticLibLoader activity = TestApp.launch();

        // The whole sequence is compared in order, so a call that is added, dropped or moved
        // during startup fails the test.
        assertEquals(List.of(
                "deliverBoolean(70, true)",
                "deliverBoolean(73, true)",
                "onMainActivityCreate(StaticLibLoader)",
                "onCreate(StaticLibLoader, null)",
                "deliverLong(89, 1)",
                "deliverBoolean(83, true)",
                "onStart(StaticLibLoader)",
                "onResume()"), TestApp.engineCalls());
        // The content view the engine draws into must be the CDSurfaceView.
        assertTrue(activity.getCurrentView() instanceof CDSurfaceView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);

        // A second launch in the same process ends it instead of starting the engine twice.
        assertEquals(0, TestApp.ExitTrap.run(() -> Robolectric.buildActivity(StaticLibLoader.class, TestApp.launchIntent()).create()));
        // Still eight calls: the launch that exits adds nothing to the log.
        assertEquals(8, TestApp.engineCalls().size());
    }
}
