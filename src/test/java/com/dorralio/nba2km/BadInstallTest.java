/*
 * Launches LifeCycleEvents in a JVM where StaticLibLoader was never loaded, so there is no engine
 * library. Startup stops at a non-cancelable dialog whose only engine call is
 * onMainActivityCreate, and pressing its positive button finishes the activity.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * Job S2: with no engine library loaded (StaticLibLoader never loaded in this JVM), the start
 * shows the non-cancelable bad-install dialog and makes no engine lifecycle call.
 */
@RunWith(RobolectricTestRunner.class)
public class BadInstallTest {
    @Test
    public void withoutTheEngineTheDialogClosesTheApp() {
        LifeCycleEvents activity = Robolectric.buildActivity(LifeCycleEvents.class, TestApp.launchIntent()).setup().get();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.no_neon_support), shadowOf(dialog).getMessage().toString());
        assertFalse(shadowOf(dialog).isCancelable());
        // The create notice is the whole engine call list: no lifecycle call follows once the
        // library is found missing.
        assertEquals(java.util.List.of("onMainActivityCreate(LifeCycleEvents)"), TestApp.engineCalls());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper lets work posted by the click run before isFinishing is checked.
        ShadowLooper.idleMainLooper();
        assertTrue(activity.isFinishing());
    }
}
