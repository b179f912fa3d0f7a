/*
 * Exercises CDGooglePlusGlue against a Play Games library whose state lives in the app's shared
 * preferences and files, and checks the engine calls it produces. signInLocalProfile writes a
 * player into the com.google.android.gms.games preferences, and defineAchievements writes
 * games-achievements.json, so tests set up their data before calling onCreate or loading. idle
 * runs posted main-thread work, returns the engine calls logged so far and clears the log, so each
 * later idle returns only the calls that are new.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.android.gms.games.ScoresScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Jobs G1 to G5: the engine drives CDGooglePlusGlue over the stand-in Play Games library. */
@RunWith(RobolectricTestRunner.class)
public class SocialGamesTest {
    private StaticLibLoader activity;
    private CDGooglePlusGlue glue;

    @Before
    public void setUp() {
        activity = TestApp.launch();
        // onCreate is left to each test, so the state before it can be checked.
        glue = new CDGooglePlusGlue();
    }

    private void signInLocalProfile() {
        activity.getSharedPreferences("com.google.android.gms.games", 0).edit()
                .putString("playerId", "p1").putString("displayName", "Ann").commit();
    }

    private void defineAchievements(String json) throws Exception {
        Files.write(new File(activity.getFilesDir(), "games-achievements.json").toPath(), json.getBytes("UTF-8"));
    }

    /**
     * The log is cleared only after it is read, so calls logged while the looper runs are part of
     * the returned list.
     */
    private static List<String> idle() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> calls = TestApp.engineCalls();
        ShadowLog.clear();
        return calls;
    }

    @Test
    public void signInStateAndAvailability() {
        // Availability reads 9 before onCreate and 0 after it, so it depends on the glue having
        // been created.
        assertEquals(9, glue.isGooglePlayServicesAvailable());
        assertFalse(glue.isConnected());
        ShadowLog.clear();
        glue.onCreate(activity, null);
        // onCreate reports the connection on 51 once the main looper runs.
        assertEquals(List.of("deliverBoolean(51, true)"), idle());
        assertEquals(0, glue.isGooglePlayServicesAvailable());
        assertTrue(glue.isConnected());

        signInLocalProfile();
        glue.signIn(true);
        assertEquals(List.of("deliverObject(37, {displayName=\"Ann\", hasHiResImage=false, hasIconImage=false, playerId=\"p1\"})"),
                idle());
    }

    @Test
    public void achievementsListUnlockAndIncrement() throws Exception {
        // a1 is type 0, and a2 is type 1 with totalSteps 5; only a2's entries carry the step
        // fields.
        defineAchievements("[{\"id\":\"a1\",\"name\":\"First\",\"type\":0},"
                + "{\"id\":\"a2\",\"name\":\"Steps\",\"type\":1,\"totalSteps\":5}]");
        signInLocalProfile();
        glue.onCreate(activity, null);
        idle();
        glue.loadAchievements(false);
        // Each achievement is delivered on 40, and a long 0 on 41 follows the last one.
        assertEquals(List.of(
                "deliverObject(40, {id=\"a1\", name=\"First\", state=1, type=0})",
                "deliverObject(40, {currentSteps=0, id=\"a2\", name=\"Steps\", state=1, totalSteps=5, type=1})",
                "deliverLong(41, 0)"), idle());

        glue.unlockAchievement("a1");
        glue.incrementAchievement("a2", 2);
        glue.incrementAchievement("missing", 1);
        // Incrementing an unknown id still reports that id on 42, with no error surfacing.
        assertEquals(List.of("deliverString(42, \"a1\")", "deliverString(42, \"a2\")", "deliverString(42, \"missing\")"), idle());
        glue.loadAchievements(true);
        // After the unlock, a1's state changes from 1 to 0. a2 stays at state 1 with currentSteps
        // 2 of 5.
        assertEquals(List.of(
                "deliverObject(40, {id=\"a1\", name=\"First\", state=0, type=0})",
                "deliverObject(40, {currentSteps=2, id=\"a2\", name=\"Steps\", state=1, totalSteps=5, type=1})",
                "deliverLong(41, 0)"), idle());

        defineAchievements("not a list");
        glue.loadAchievements(true);
        // A file that is not a JSON list makes loading report -1 on 40 instead of any achievement.
        assertEquals(List.of("deliverLong(40, -1)"), idle());
    }

    @Test
    public void screensAndScores() {
        glue.onCreate(activity, null);
        idle();
        glue.submitLeaderboardScore("lb1", 500);
        glue.loadInvitablePlayers();
        glue.showAchievements();
        glue.showLeaderboard("lb1");
        glue.showLeaderboards();
        // Only the score submission reaches the engine, as true on 44; the show calls start
        // screens instead.
        assertEquals(List.of("deliverBoolean(44, true)"), idle());
        // Screens are popped newest first: showLeaderboards gives "lb1: 500\n",
        // showLeaderboard("lb1") gives "lb1: 500", and showAchievements gives an empty text. All
        // of them are ScoresScreen started under request code 26143.
        for (String text : new String[]{"lb1: 500\n", "lb1: 500", ""}) { // newest first
            ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(26143, started.requestCode);
            assertEquals(ScoresScreen.class.getName(), started.intent.getComponent().getClassName());
            assertEquals(text, started.intent.getStringExtra("text"));
        }
    }
}
