package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Job S1: Android launches StaticLibLoader, which loads the engine and hands it the start. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CDAndroidNativeCalls")) calls.add(item.msg);
        return calls;
    }

    static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    @Test
    public void launchReachesTheEngine() {
        StaticLibLoader activity = Robolectric.buildActivity(StaticLibLoader.class, launchIntent()).setup().get();

        assertEquals(List.of(
                "deliverBoolean(70, true)",
                "deliverBoolean(73, true)",
                "onMainActivityCreate(StaticLibLoader)",
                "onCreate(StaticLibLoader, null)",
                "deliverLong(89, 0)",
                "deliverBoolean(83, true)",
                "onStart(StaticLibLoader)",
                "onResume()"), engineCalls());
        assertTrue(activity.getCurrentView() instanceof CDSurfaceView);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(3, activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
