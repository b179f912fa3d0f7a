/*
 * Sends a push to CDFCMService before any StaticLibLoader exists, then launches the game and
 * checks that the arrival report is held back until launch and delivered exactly once after it.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.dorralio.nba2km.firebase.CDFCMService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** A push that arrives while the game is not running: StaticLibLoader is not loaded yet in this JVM. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsPushColdStartTest {
    @Test
    public void arrivalReportWaitsUntilTheGameRuns() {
        Robolectric.buildService(CDFCMService.class, new Intent("com.google.firebase.MESSAGING_EVENT")
                .putExtra("mp_message", "Your team is ready").putExtra("cd_message_id", "42")).create().startCommand(0, 1);
        assertEquals(List.of(), TestApp.engineCalls());

        TestApp.launch();
        // Counting the exact call, instead of using contains(), also fails if the held report is
        // sent twice.
        assertEquals(1, TestApp.engineCalls().stream().filter("deliverString(79, \"42;Running\")"::equals).count());
    }
}
