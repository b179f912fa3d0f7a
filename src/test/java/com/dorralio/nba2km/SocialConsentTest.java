/*
 * Drives CDUsercentricsCMP through LaunchCMPStage and its query methods. Rule-set settings are
 * read from usercentrics-<id>.json files in the activity's files directory, and the consent UI
 * appears as AlertDialogs. setUp resets the SDK's static instance and failure fields, writes two
 * rule sets, calls onCreate and then clears ShadowLog; since TestApp.engineCalls() is read from
 * the log, each test sees only its own engine calls. Stage 1 collects consent or restores a
 * session by controller id, and stage 2 reviews it. The launch() helper waits for the threads a
 * stage starts before idling the main looper.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Switch;

import com.usercentrics.sdk.Usercentrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/** Jobs U1 to U3: the engine drives CDUsercentricsCMP over the local consent replacement. */
@RunWith(RobolectricTestRunner.class)
public class SocialConsentTest {
    /**
     * svcA is an optional service with a vendor and a purpose. ess is essential, so it stays
     * consented even when svcA is switched off.
     */
    private static final String SERVICES = "\"services\":[{\"templateId\":\"svcA\",\"dataProcessor\":\"Service A\","
            + "\"version\":\"1.0\",\"vendorId\":7,\"purposes\":[1]},{\"templateId\":\"ess\",\"essential\":true}]";
    private StaticLibLoader activity;
    private CDUsercentricsCMP cmp;

    @Before
    public void setUp() throws Exception {
        // The consent SDK is once per process; each test here stands for a new process.
        for (String name : new String[]{"instance", "failure"}) {
            Field field = Usercentrics.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, null);
        }
        activity = TestApp.launch();
        // RS1 requires a banner in US and FR, while RS2 requires one in DE and also turns on TCF.
        settings("RS1", "{" + SERVICES + ",\"bannerRequiredIn\":[\"US\",\"FR\"]}");
        settings("RS2", "{" + SERVICES + ",\"bannerRequiredIn\":[\"DE\"],\"tcf\":true}");
        cmp = new CDUsercentricsCMP();
        cmp.onCreate(activity);
        // Calls logged by launch and onCreate are cleared, so counts start from zero.
        ShadowLog.clear();
    }

    private void settings(String ruleSetId, String json) throws Exception {
        Files.write(new File(activity.getFilesDir(), "usercentrics-" + ruleSetId + ".json").toPath(), json.getBytes("UTF-8"));
    }

    /** Calls the stage as the engine does, lets the thread it starts (the SDK's start) end, then runs the main thread. */
    private static void launch(CDUsercentricsCMP cmp, int stage, String ruleSetId, String controllerId) throws InterruptedException {
        // The threads alive before the call are recorded. Each new thread is joined for up to 60
        // s, so a stage that starts no thread returns at once.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        cmp.LaunchCMPStage(stage, ruleSetId, controllerId);
        for (Thread thread : Thread.getAllStackTraces().keySet())
            if (!before.contains(thread)) thread.join(60_000);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog banner() {
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(Dialog dialog, int button) {
        ((AlertDialog) dialog).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String event(String action, String info) {
        // CMP events reach the engine as a Bundle on 82 with EventAction and EventInfo properties;
        // this builds the text that TestApp records for such a call.
        return "deliverBundle(82, {event=\"UsercentricsCMP\", properties=[\"EventAction\", \"" + action
                + "\", \"EventInfo\", \"" + info + "\"]})";
    }

    private static int count(String call) {
        return Collections.frequency(TestApp.engineCalls(), call);
    }

    @Test
    public void collectThenReviewConsent() throws Exception {
        cmp.LaunchCMPStage(2, "RS1", null); // a review before any collection is refused and blocks nothing
        assertEquals(1, count(event("Error", "Error: Calling LaunchStage2 before LaunchStage1")));
        launch(cmp, 1, "RS1", "");
        // A second stage 1 while the banner is open is refused as a re-entry, and stages 0 and 3
        // add no event.
        cmp.LaunchCMPStage(1, "RS1", "");
        cmp.LaunchCMPStage(0, "RS1", "");
        cmp.LaunchCMPStage(3, "RS1", "");
        assertEquals(1, count(event("Error", "Error: Attempt to ReEnter CMP"))); // stages 0 and 3 are only logged
        assertTrue(cmp.IsConsentManagementUIActive());

        // Accepting closes the UI, creates a session id and grants svcA. The Consent Collected
        // event carries that id, and the game's delayed start is called once.
        click(banner(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(cmp.IsConsentManagementUIActive());
        String id = cmp.GetString(0);
        assertFalse(id.isEmpty());
        assertTrue(cmp.GetConsentStatusForDataProcessingService("svcA"));
        assertEquals(1, count(event("Consent Collected", id)));
        assertEquals(1, count("onCreateDelayed(StaticLibLoader, null)"));
        // RS1 has no TCF, so the TCF string is empty. Index 2 gives the location US, which is on
        // RS1's list, hence the 1 and true that follow.
        assertEquals("", cmp.GetString(1));
        assertEquals("US", cmp.GetString(2));
        assertEquals(1, cmp.OptConsentManagementRequiredAtLocation());
        assertTrue(cmp.IsConsentManagementRequiredAtLocation());

        // Clearing the log also clears the engine calls, which is why the later zero count shows
        // that the review made no new onCreateDelayed call.
        ShadowLog.clear();
        launch(cmp, 2, "RS1", null);
        // The review dialog has one Switch for each service, tagged with its templateId.
        AlertDialog review = banner();
        ((Switch) review.getWindow().getDecorView().findViewWithTag("svcA")).setChecked(false);
        click(review, DialogInterface.BUTTON_POSITIVE);
        assertFalse(cmp.IsConsentManagementUIActive());
        assertFalse(cmp.GetConsentStatusForDataProcessingService("svcA"));
        assertTrue(cmp.GetConsentStatusForDataProcessingService("ess"));
        assertEquals(1, count(event("Consent Reviewed", "Interaction")));
        assertEquals(0, count("onCreateDelayed(StaticLibLoader, null)"));
        // A review keeps the same session id.
        assertEquals(id, cmp.GetString(0));

        launch(cmp, 2, "RS1", null);
        // Cancelling counts as No Interaction and leaves the reviewed choices as they were.
        banner().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(cmp.IsConsentManagementUIActive());
        assertEquals(1, count(event("Consent Reviewed", "No Interaction")));
        assertFalse(cmp.GetConsentStatusForDataProcessingService("svcA"));
    }

    @Test
    public void clearAndRestoreSessions() throws Exception {
        launch(cmp, 1, "RS1", "");
        click(banner(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(cmp.IsConsentManagementUIActive());
        String accepted = cmp.GetString(0);

        // A second collection with an empty controller id shows the banner again. Declining gives
        // a new session id and revokes svcA.
        launch(cmp, 1, "RS1", "");
        click(banner(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(cmp.IsConsentManagementUIActive());
        String denied = cmp.GetString(0);
        assertNotEquals(accepted, denied);
        assertFalse(cmp.GetConsentStatusForDataProcessingService("svcA"));

        ShadowLog.clear();
        Dialog last = ShadowDialog.getLatestDialog();
        // Passing an existing session id restores that session without a dialog: the latest dialog
        // is still the declined banner, and svcA is granted again.
        launch(cmp, 1, "RS1", accepted);
        assertFalse(cmp.IsConsentManagementUIActive());
        assertEquals(last, ShadowDialog.getLatestDialog());
        assertEquals(1, count(event("Log", "RestoreUserSession Success")));
        assertTrue(cmp.GetConsentStatusForDataProcessingService("svcA"));

        // An unknown id logs an error and changes nothing, so the restored session and its consent
        // stay.
        launch(cmp, 1, "RS1", "unknown");
        assertFalse(cmp.IsConsentManagementUIActive());
        assertEquals(1, count(event("Error", "RestoreUserSession: No session on this device for unknown")));
        assertEquals(accepted, cmp.GetString(0));
        assertTrue(cmp.GetConsentStatusForDataProcessingService("svcA"));
    }

    @Test
    public void locationRuleTcfAndSwitchedOff() throws Exception {
        // Before any stage has run, the location check gives 0.
        assertEquals(0, cmp.OptConsentManagementRequiredAtLocation());
        // Switching the CMP off still leads to onCreateDelayed, after a TCF error event, so the
        // game starts without any consent UI; the TCF string then reads Error.
        cmp.PostUsercentricsCMPDisabled();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error", cmp.GetString(1));
        assertFalse(cmp.IsConsentManagementUIActive());
        // The whole call list can be compared because setUp cleared it.
        assertEquals(List.of(event("Error", "TCF: Error getting TCF String (3)"), "onCreateDelayed(StaticLibLoader, null)"),
                TestApp.engineCalls());

        CDUsercentricsCMP other = new CDUsercentricsCMP();
        other.onCreate(activity);
        // A fresh instance runs on RS2, where TCF is on.
        launch(other, 1, "RS2", "");
        click(banner(), DialogInterface.BUTTON_POSITIVE);
        assertFalse(other.IsConsentManagementUIActive());
        // Under RS2 the location check gives 2 and the yes/no form gives false, against 1 and true
        // under RS1.
        assertEquals(2, other.OptConsentManagementRequiredAtLocation());
        assertFalse(other.IsConsentManagementRequiredAtLocation());
        assertTrue(other.GetString(1), other.GetString(1).startsWith("C")); // TCF version 2

        ShadowLog.clear();
        CDUsercentricsCMP missing = new CDUsercentricsCMP();
        missing.onCreate(activity);
        // With no settings file for NONE, stage 1 fails to launch: an error event is sent, no UI
        // opens and the TCF string reads Error.
        launch(missing, 1, "NONE", "");
        assertFalse(missing.IsConsentManagementUIActive());
        assertEquals("Error", missing.GetString(1));
        assertEquals(1, count(event("Error", "Error: LaunchStage1 Failed to Launch")));
    }
}
