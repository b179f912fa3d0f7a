/*
 * These tests set answers on AgeSignalsManager, launch the activity and start a check with
 * ageVerificationGlue(INIT). They then read the engine calls made after onResume and the ints
 * returned by the STATUS, LOWER and UPPER selectors. Every completed check ends in one analytics
 * event on channel 82 carrying the status name, the API result, the retry count and the override
 * flag.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.play.agesignals.AgeSignalsManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Job A1: the engine starts the age check on CDAgeVerificationGlue and polls its answers. */
@RunWith(RobolectricTestRunner.class)
public class AgeVerificationTest {
    /**
     * These are the selector values passed to ageVerificationGlue.
     */
    private static final int INIT = 0, STATUS = 1, LOWER = 2, UPPER = 3;

    private StaticLibLoader activity;
    private CDAgeVerificationGlue glue;

    @Before
    public void setUp() {
        // Clearing answers left by an earlier test before launch means a test that sets none takes
        // the unknown-error path.
        AgeSignalsManager.clearTestAnswers();
        activity = TestApp.launch();
        glue = started();
    }

    /**
     * Each call makes a fresh glue bound to the shared activity, so one test can run several
     * checks with different answers.
     */
    private CDAgeVerificationGlue started() {
        CDAgeVerificationGlue created = new CDAgeVerificationGlue();
        created.onCreate(activity);
        return created;
    }

    /**
     * This builds the exact expected deliverBundle string. Retries and override are written in
     * quotes, like the other property values.
     */
    private static String event(String cdStatus, String apiResult, int retries, boolean override) {
        return "deliverBundle(82, {event=\"GoogleAgeVerification\", properties=[\"AgeVerificationCDStatus\", \""
                + cdStatus + "\", \"AgeVerificationAPIResult\", \"" + apiResult + "\", \"AgeVerificationRetries\", \""
                + retries + "\", \"AgeVerificationResultOverride\", \"" + override + "\"]})";
    }

    /** The engine calls after the start, once the main looper ran. */
    private static List<String> engine() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = TestApp.engineCalls();
        // Only calls after the first "onResume()" entry are kept, which drops launch traffic. If
        // that entry is absent, indexOf gives -1, the start index becomes 0 and the whole list is
        // returned.
        return new ArrayList<>(calls.subList(calls.indexOf("onResume()") + 1, calls.size()));
    }

    @Test
    public void withoutPlayTheCheckEndsInAnUnknownError() {
        assertEquals(12, glue.ageVerificationGlue(STATUS)); // ERROR_CALLED_TOO_EARLY
        assertEquals(0, glue.ageVerificationGlue(4)); // no such value

        // With no answers set, INIT returns 0 and reads the cloud override setting named after the
        // API result. The value read is -1, so the event is sent with override false.
        assertEquals(0, glue.ageVerificationGlue(INIT));
        assertEquals(List.of(
                "getCloudSettingInt(\"AGE_VERIFICATION_GOOGLE_STATUS_OVERRIDE_ACCESS_UNKNOWN_ERROR\", -1) -> -1",
                event("PERSON_UNKNOWN_ERROR", "ACCESS_UNKNOWN_ERROR", 0, false)), engine());
        assertEquals(11, glue.ageVerificationGlue(STATUS)); // CHILD_UNKNOWN_ERROR
        // With no range known, LOWER gives -1.
        assertEquals(-1, glue.ageVerificationGlue(LOWER));
    }

    @Test
    public void sharedAgesGiveTheStatusAndTheRange() {
        // The argument order, as used throughout these tests, is access status, supervisor install
        // id, lower age, upper age, change status, and error code (0 for none).
        AgeSignalsManager.setTestAnswers(1, "supervisor-1", 13, 15, 1, 0);
        glue.ageVerificationGlue(INIT);
        List<String> calls = engine();

        assertEquals(event("PERSON_VERIFIED", "PERSON_SIGNIFICANT_CHANGE_APPROVED", 0, false), calls.get(calls.size() - 1));
        assertEquals(3, glue.ageVerificationGlue(STATUS)); // CHILD_VERIFIED
        assertEquals(13, glue.ageVerificationGlue(LOWER));
        assertEquals(15, glue.ageVerificationGlue(UPPER));
        assertEquals("supervisor-1", glue.getSupervisorInstallID());
    }

    @Test
    public void theAgeRangeAndTheApprovalDecideTheStatus() {
        int[][] cases = { // lower, upper, change status, expected status
                {18, 20, 0, 0}, // ADULT_VERIFIED
                {0, 12, 1, 4}, // TODDLER_VERIFIED
                {13, 15, 2, 7}, // CHILD_SUPERVISED_APPROVAL_PENDING
        };
        // Each row starts a fresh glue, so the previous row's status cannot carry over.
        for (int[] c : cases) {
            AgeSignalsManager.setTestAnswers(1, null, c[0], c[1], c[2], 0);
            CDAgeVerificationGlue check = started();
            check.ageVerificationGlue(INIT);
            engine();
            assertEquals(c[3], check.ageVerificationGlue(STATUS));
        }
    }

    @Test
    public void aFailedCheckIsRetriedTwiceUnlessFinal() {
        AgeSignalsManager.setTestAnswers(1, null, null, null, null, -3); // network error: retried
        glue.ageVerificationGlue(INIT);
        engine();
        assertEquals(12, glue.ageVerificationGlue(STATUS)); // a retry is pending
        // Advancing the looper clock by 3000 ms lets both delayed retries run. The final event
        // then reports 2 retries, and STATUS reads 9.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        List<String> calls = engine();
        assertEquals(event("PERSON_ERROR_GOOGLE_PLAY_STORE", "NETWORK_ERROR", 2, false), calls.get(calls.size() - 1));
        assertEquals(9, glue.ageVerificationGlue(STATUS));

        AgeSignalsManager.setTestAnswers(1, null, null, null, null, -9); // app not owned: final at once
        CDAgeVerificationGlue check = started();
        check.ageVerificationGlue(INIT);
        calls = engine();
        assertEquals(event("PERSON_UNKNOWN_ERROR", "APP_NOT_OWNED", 0, false), calls.get(calls.size() - 1));
        assertEquals(11, check.ageVerificationGlue(STATUS));
    }

    @Test
    public void aMissingAccessStatusIsAnError() {
        // A valid 20-30 range does not prevent the failure when the access status is null: the
        // result is still status 11.
        AgeSignalsManager.setTestAnswers(null, null, 20, 30, 1, 0);
        glue.ageVerificationGlue(INIT);
        List<String> calls = engine();
        assertEquals(event("PERSON_UNKNOWN_ERROR", "ACCESS_NULL_STATUS", 0, false), calls.get(calls.size() - 1));
        assertEquals(11, glue.ageVerificationGlue(STATUS));
    }
}
