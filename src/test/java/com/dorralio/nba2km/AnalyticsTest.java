/*
 * These tests drive the Mixpanel, Firebase Analytics and Crashlytics glues the way the engine
 * does, then check what each wrote under its log tag and into a file in the app's files directory.
 * Each test first shows that calls made before the glue is started leave no trace. Mixpanel is
 * followed through a whole session: identity, campaign, events, profile, purchase, alias,
 * app-open, flushes and reset.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.dorralio.nba2km.firebase.CDFirebaseAnalyticsGlue;
import com.dorralio.nba2km.firebase.CDFirebaseCrashlyticsGlue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Analytics and crash reports driven as the engine drives them: Mixpanel, Firebase Analytics, Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    /**
     * This drops the first word of a log line and parses the rest as JSON. A line with no space is
     * parsed whole, because indexOf gives -1 and substring(0) returns the whole line.
     */
    private static JSONObject record(String line) throws Exception {
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    @Test
    public void mixpanelTracksWithSuperPropertiesCampaignAndProfile() throws Exception {
        // The campaign and message ids go in as string extras on the launch intent. Mixpanel
        // reports them as int properties of a $campaign_received push event.
        Intent launch = TestApp.launchIntent().putExtra("mp_campaign_id", "123").putExtra("mp_message_id", "456");
        StaticLibLoader activity = TestApp.launch(launch);
        CDMixPanelGlue mixpanel = new CDMixPanelGlue();
        mixpanel.onCreate(activity, null);
        // Before startSession, both the event and the player id are dropped, so nothing is logged.
        mixpanel.trackEvent("Early", null);
        mixpanel.setPlayerID("early");
        assertEquals(List.of(), TestApp.logs("MixpanelAPI"));

        mixpanel.addCustomDimension(1, "Tier", "Gold");
        mixpanel.startSession("tok", "player42");
        mixpanel.onStart(activity);
        mixpanel.onResume();
        mixpanel.setPlayerID("player42");
        Bundle props = new Bundle();
        props.putString("result", "win");
        props.putInt("score", 5);
        // Only the string property "result" is kept; the int "score" is absent. The Tier dimension
        // and distinct_id are added to the properties.
        mixpanel.trackEvent("MatchEnd", props);
        List<String> log = TestApp.logs("MixpanelAPI");
        // The log order is two identify entries, the campaign event, "flush 1", then the MatchEnd
        // event.
        assertEquals(List.of("identify player42", "identify player42"), log.subList(0, 2));
        JSONObject campaign = record(log.get(2)).getJSONObject("properties");
        assertEquals("$campaign_received", record(log.get(2)).getString("event"));
        assertEquals(123, campaign.getInt("campaign_id"));
        assertEquals(456, campaign.getInt("message_id"));
        assertEquals("push", campaign.getString("message_type"));
        assertEquals("flush 1", log.get(3));
        JSONObject match = record(log.get(4));
        assertEquals("MatchEnd", match.getString("event"));
        assertEquals("win", match.getJSONObject("properties").getString("result"));
        assertEquals("Gold", match.getJSONObject("properties").getString("Tier"));
        assertEquals("player42", match.getJSONObject("properties").getString("distinct_id"));
        assertFalse(match.getJSONObject("properties").has("score"));

        // Changing dimension 1 alters the Tier sent with later events, such as the app-open event
        // logged by onStop.
        mixpanel.setCustomDimension(1, "Platinum");
        mixpanel.setProfileString("Team", "LAL");
        Bundle charge = new Bundle();
        charge.putString("sku", "coins");
        mixpanel.trackPurchase(4.99, charge);
        mixpanel.setPlayerIDAlias("alias7");
        // onStop logs the app-open event with Session true and a $duration, then "flush 5". The
        // file holds 6 lines: the 1 flushed earlier plus these 5.
        mixpanel.onStop();
        log = TestApp.logs("MixpanelAPI");
        assertEquals("LAL", record(log.get(5)).getJSONObject("$set").getString("Team"));
        JSONObject transaction = record(log.get(6)).getJSONObject("$append").getJSONObject("$transactions");
        assertEquals(4.99, transaction.getDouble("$amount"), 0);
        assertEquals("coins", transaction.getString("sku"));
        assertEquals("alias7", record(log.get(7)).getJSONObject("properties").getString("alias"));
        JSONObject appOpen = record(log.get(8)).getJSONObject("properties");
        assertEquals("Platinum", appOpen.getString("Tier"));
        assertTrue(appOpen.getBoolean("Session") && appOpen.has("$duration"));
        assertEquals("flush 5", log.get(9));
        File sent = new File(activity.getFilesDir(), "mixpanel-tok.jsonl");
        assertEquals(6, Files.readAllLines(sent.toPath()).size());

        // After callReset, the next event carries no Tier and has a distinct_id other than
        // player42.
        mixpanel.callReset();
        mixpanel.trackEvent("AfterReset", null);
        JSONObject after = record(TestApp.logs("MixpanelAPI").get(11)).getJSONObject("properties");
        assertFalse(after.has("Tier"));
        assertNotEquals("player42", after.getString("distinct_id"));
    }

    @Test
    public void firebaseAnalyticsRecordsValidEventsAndPurchases() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        CDFirebaseAnalyticsGlue analytics = new CDFirebaseAnalyticsGlue();
        analytics.onCreate(activity, null);
        // Three events are rejected: "early" before startSession, "my-event", and the empty name.
        // Only two lines starting "Event dropped" are logged.
        analytics.trackEvent("early", null);
        analytics.startSession("u1");
        Bundle params = new Bundle();
        params.putString("mode", "career");
        // A purchase is recorded as event "purchase", with currency USD and value 4.99 added to
        // the given params.
        analytics.trackPurchase(4.99, params);
        analytics.trackEvent("my-event", params);
        analytics.trackEvent("", null);
        analytics.trackEvent("level_up", params);
        List<String> recorded = List.of("event purchase {currency=USD, mode=career, value=4.99}", "event level_up {mode=career}");
        assertEquals(recorded, TestApp.logs("FirebaseAnalytics").stream().filter(l -> l.startsWith("event ")).toList());
        assertEquals(2, TestApp.logs("FirebaseAnalytics").stream().filter(l -> l.startsWith("Event dropped")).count());
        // The file holds exactly the two recorded event lines, in order.
        assertEquals(recorded, Files.readAllLines(new File(activity.getFilesDir(), "firebase-analytics.log").toPath()));
    }

    @Test
    public void crashlyticsRecordsNonFatalsWithKeysUserAndLog() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        CDFirebaseCrashlyticsGlue crashlytics = new CDFirebaseCrashlyticsGlue();
        crashlytics.onCreate(activity, null);
        // Before InitializeCrashlytics, neither call is logged, and the early key is missing from
        // the later report's keys.
        crashlytics.AddCustomKey("early", "yes");
        crashlytics.RecordReboot("early", "x");
        assertEquals(List.of(), TestApp.logs("FirebaseCrashlytics"));

        crashlytics.InitializeCrashlytics();
        crashlytics.AddCustomKey("mode", "career");
        crashlytics.SetCrashlyticsUserIdentifier("u1");
        crashlytics.AddToLogBuffer("menu");
        crashlytics.AddToLogBuffer("match");
        // The report is a java.lang.Exception whose message is "RecordException_" plus the first
        // argument. It carries the keys, the user id and the log buffer joined with newlines.
        crashlytics.RecordException("boot", "x");
        JSONObject report = record(TestApp.logs("FirebaseCrashlytics").get(0));
        assertEquals("java.lang.Exception", report.getString("class"));
        assertEquals("RecordException_boot", report.getString("message"));
        assertEquals("{\"mode\":\"career\"}", report.getJSONObject("keys").toString());
        assertEquals("u1", report.getString("userId"));
        assertEquals("menu\nmatch", report.getString("log"));
        // The stack is captured inside the glue's RecordException method.
        assertTrue(report.getString("stack").contains("CDFirebaseCrashlyticsGlue.RecordException"));
        List<String> kept = Files.readAllLines(new File(activity.getFilesDir(), "crashlytics-reports.jsonl").toPath());
        // The file line and the logged report are compared after both pass through JSONObject, so
        // formatting differences do not matter.
        assertEquals(report.toString(), new JSONObject(kept.get(0)).toString());
    }
}
