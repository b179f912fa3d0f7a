/*
 * Drives CDFacebookGlue inside a Robolectric activity the way the engine does, and checks what
 * reaches the engine by reading the CDAndroidNativeCalls log through TestApp.engineCalls. setUp
 * launches the app, creates the glue with an app id and waits in settle until the library's
 * executor and the main looper are drained. It then clears the log, so each test sees only its own
 * calls. Login flows start a LoginScreen activity for result: continueLogin runs that screen, and
 * the test feeds the screen's result back through onActivityResult as Android would. The tests
 * share the glue, the launched activity and the global log, and they clear the log between phases.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.facebook.FacebookException;
import com.facebook.login.LoginScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Jobs F1 to F8: the engine drives CDFacebookGlue over the stand-in login library. */
@RunWith(RobolectricTestRunner.class)
public class SocialFacebookTest {
    private StaticLibLoader activity;
    /**
     * Created and given onCreate in setUp, so every test starts with a glue that is already
     * initialised and an empty log.
     */
    private CDFacebookGlue glue;

    @Before
    public void setUp() throws Exception {
        // Android starts the manifest's providers with the app; Robolectric leaves that to the test.
        Robolectric.setupContentProvider(c.d.j.Init.class);
        activity = TestApp.launch();
        glue = new CDFacebookGlue();
        glue.onCreate(activity, null, "123");
        // settle must come before the clear, because work started by onCreate may still log engine
        // calls that would otherwise leak into a test's assertions.
        settle();
        ShadowLog.clear();
    }

    /** Waits for the library's executor, then runs what it posted to the main thread. */
    private static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch counts down only when the executor runs the posted task, and await fails the
        // test after five seconds if that never happens.
        c.d.j.a().execute(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        // Work posted back to the main thread runs only when the paused main looper is idled, so
        // the looper is idled after the executor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The local login screen that the last call started, continued as "Ann"; returns its result. */
    private Intent continueLogin(ShadowActivity.IntentForResult started) {
        // Checking the target class first makes a wrong intent fail here, not later on a cast
        // inside the screen.
        assertEquals(LoginScreen.class.getName(), started.intent.getComponent().getClassName());
        LoginScreen screen = Robolectric.buildActivity(LoginScreen.class, started.intent).setup().get();
        LinearLayout layout = (LinearLayout) shadowOf(screen).getContentView();
        ((EditText) layout.getChildAt(1)).setText("Ann");
        layout.getChildAt(2).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        return shadowOf(screen).getResultIntent();
    }

    /**
     * Runs a full interactive login and returns c.d.a_2.e().e, which the tests compare with the
     * string delivered as deliverString(1, ...).
     */
    private String login() {
        glue.authorize(false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // List.equals compares in order, so the glue must ask for exactly these two permissions,
        // in this order.
        assertEquals(List.of("public_profile", "user_friends"), started.intent.getStringArrayListExtra("permissions"));
        glue.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, continueLogin(started));
        return c.d.a_2.e().e;
    }

    @Test
    public void loginDeliversTheTokenOrTheError() {
        // A silent authorize with no stored session starts no screen and reports the failure on 6
        // at once.
        glue.authorize(true);
        assertEquals(List.of("deliverString(6, \"Silent login, token is null or expired\")"), TestApp.engineCalls());
        ShadowLog.clear();

        glue.authorize(false);
        int code = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        glue.onActivityResult(activity, code, Activity.RESULT_CANCELED, null);
        glue.onActivityResult(activity, code, Activity.RESULT_CANCELED, new Intent().putExtra("error", "denied"));
        glue.onActivityResult(activity, 1, Activity.RESULT_OK, new Intent().putExtra("error", "not ours"));
        // Of the three results, only the one with the glue's request code and an error extra is
        // delivered. A cancel with no data sends nothing, and request code 1 is ignored as not
        // belonging to the glue.
        assertEquals(List.of("deliverString(6, \"denied\")"), TestApp.engineCalls());
        ShadowLog.clear();

        String token = login();
        // A successful login delivers the token on 1 and then true on 3, in that order.
        assertEquals(List.of("deliverString(1, \"" + token + "\")", "deliverBoolean(3, true)"), TestApp.engineCalls());
    }

    @Test
    public void trackerQueriesAndLogout() {
        assertFalse(glue.isSessionValid());
        // Before any login, request returns an empty string instead of failing.
        assertEquals("", glue.request("me"));

        String token = login();
        shadowOf(Looper.getMainLooper()).idle();
        List<String> once = List.of("deliverString(1, \"" + token + "\")", "deliverBoolean(3, true)");
        List<String> twice = new ArrayList<>(once);
        twice.addAll(once);
        // After the looper is idled the pair appears twice: once from onActivityResult and once
        // more from work posted to the main thread.
        assertEquals(twice, TestApp.engineCalls());

        assertTrue(glue.isSessionValid());
        // hasPermission ignores case, so USER_FRIENDS finds the granted user_friends, while email
        // was never granted.
        assertTrue(glue.hasPermission("USER_FRIENDS"));
        assertFalse(glue.hasPermission("email"));
        String me = glue.request("me");
        assertTrue(me, me.contains("\"name\":\"Ann\""));
        // A POST to me/feed returns error text mentioning "not reachable" instead of throwing.
        assertTrue(glue.request("me/feed", new Bundle(), "POST", null).contains("not reachable"));

        ShadowLog.clear();
        assertEquals("true", glue.logout());
        shadowOf(Looper.getMainLooper()).idle();
        // After the looper runs, logout delivers an empty token on 1 and true on 3.
        assertEquals(List.of("deliverString(1, \"\")", "deliverBoolean(3, true)"), TestApp.engineCalls());
        assertFalse(glue.isSessionValid());
        assertEquals("", glue.request("me"));
        // Logout also leaves express_login_allowed false. Because getBoolean defaults to true
        // here, a missing key would fail this check.
        assertFalse(com.facebook.login.w.a().a.getBoolean("express_login_allowed", true));
    }

    @Test
    public void morePermissions() {
        login();
        ShadowLog.clear();
        // Asking for email with false starts another login screen. On success, 28 gets true, and
        // the user_friends permission granted earlier is kept.
        glue.requestPermissions(new String[]{"email"}, false);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        glue.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, continueLogin(started));
        assertTrue(TestApp.engineCalls().contains("deliverBoolean(28, true)"));
        assertTrue(glue.hasPermission("EMAIL"));
        assertTrue(glue.hasPermission("user_friends"));

        ShadowLog.clear();
        glue.requestPermissions(new String[]{"user_photos"}, false);
        started = shadowOf(activity).getNextStartedActivityForResult();
        glue.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);
        // A cancelled permission request delivers false on 28 and nothing else.
        assertEquals(List.of("deliverBoolean(28, false)"), TestApp.engineCalls());

        // With true as the second argument, asking for email throws FacebookException, and the
        // next line confirms that no screen was started.
        assertThrows(FacebookException.class, () -> glue.requestPermissions(new String[]{"email"}, true));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void appEventsAreFlushedOnStop() {
        // An event logged before newLogger leaves no trace: it is missing from the flushed list
        // below.
        glue.logEvent("early", null);
        glue.newLogger();
        Bundle params = new Bundle();
        params.putInt("level", 3);
        glue.logEvent("level_up", params);
        glue.logPurchase(2.5, null);
        // Events are buffered, so nothing is logged under AppEventsLogger until onStop flushes
        // them.
        assertTrue(ShadowLog.getLogsForTag("AppEventsLogger").isEmpty());
        glue.onStop();
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AppEventsLogger")) events.add(item.msg);
        // Events are flushed in the order they were logged. The purchase with null parameters is
        // named fb_mobile_purchase and carries USD and an empty map.
        assertEquals(List.of("level_up {level=3}", "fb_mobile_purchase 2.5 USD {}"), events);
    }

    @Test
    public void friendFinder() {
        // With no session, opening the picker throws before any screen starts.
        assertThrows(FacebookException.class, glue::openFriendPicker);
        login();
        ShadowLog.clear();
        glue.openFriendPicker();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("https://fb.gg/me/friendfinder/100000000000001", started.intent.getDataString());
        glue.onActivityResult(activity, started.requestCode, Activity.RESULT_CANCELED, null);
        glue.onActivityResult(activity, started.requestCode, Activity.RESULT_OK, null);
        // Across opening the picker, a cancel and an OK on the same request code, the engine
        // receives 29, 8 and 7, all true, in this order.
        assertEquals(List.of("deliverBoolean(29, true)", "deliverBoolean(8, true)", "deliverBoolean(7, true)"),
                TestApp.engineCalls());
    }

    @Test
    public void deferredDeepLink() throws Exception {
        // Each link is stored as deferred_link and read by a new glue's onCreate. Only the cd2k
        // link with a query is delivered on 69, with %20 decoded to a space; the https link and
        // the cd2k link without a query send nothing.
        for (String link : new String[]{"https://x?a=b", "cd2k://x", "cd2k://x?a=b%20c"}) {
            activity.getSharedPreferences("com.facebook.applinks", 0).edit().putString("deferred_link", link).commit();
            new CDFacebookGlue().onCreate(activity, null, "123");
            settle();
        }
        assertEquals(List.of("deliverString(69, \"a=b c\")"), TestApp.engineCalls());
    }
}
