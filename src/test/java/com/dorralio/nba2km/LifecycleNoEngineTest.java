/*
 * Tests that before the engine is ready, queued strings, textbox calls, pause, state saving and
 * activity results all stay away from it. The activity is LifeCycleEvents itself, built with
 * deep-link extras, and the only call the engine may get is onMainActivityCreate from the
 * activity's own start.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

/**
 * Lifecycle and input, J1-J3 and J11 before the engine is ready: StaticLibLoader is never loaded
 * in this JVM, so no engine library is loaded and nothing but the activity's own start reaches it.
 */
@RunWith(RobolectricTestRunner.class)
public class LifecycleNoEngineTest {
    @Test
    public void nothingReachesAnEngineThatIsNotReady() {
        // The string is queued while no engine exists, and it must not be delivered later in this
        // test.
        LifeCycleEvents.queueStringToDeliver(80, "x");
        // The system textbox is not prepared yet: its calls only log.
        CDAndroidSystemTextbox.DoClear();
        CDAndroidSystemTextbox.SetStrings("a", "b");
        CDAndroidSystemTextbox.SetFontSizeLengthColor(0, 8, "#FFFFFF");
        // Launched with deep-link extras that a ready engine would be sent, and none of them may
        // arrive.
        LifeCycleEvents activity = Robolectric.buildActivity(LifeCycleEvents.class, TestApp.launchIntent()
                .putExtra("general_deep_linking", "g").putExtra("DEEPLINK", "home")).setup().get();
        activity.activateState(activity, activity.CDAM_ON_PAUSE, null, null);
        activity.activateState(activity, activity.CDAM_ON_SAVE_INSTANCE_STATE, new Bundle(), null);
        activity.onActivityResult(5, Activity.RESULT_OK, null);
        ShadowLooper.idleMainLooper();

        // The activity's own creation is the only call that reaches the engine.
        assertEquals(List.of("onMainActivityCreate(LifeCycleEvents)"), TestApp.engineCalls());
    }
}
