package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** Analytics and crash reports driven as the engine drives them: Mixpanel, Firebase Analytics, Crashlytics. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private static List<String> logs(String tag) {
        return ShadowLog.getLogsForTag(tag).stream().map(i -> i.msg).toList();
    }

    private static JSONObject record(String line) throws Exception {
        return new JSONObject(line.substring(line.indexOf(' ') + 1));
    }

    @Test
    public void mixpanelTracksWithSuperPropertiesCampaignAndProfile() throws Exception {
        Intent launch = TestApp.launchIntent().putExtra("mp_campaign_id", "123").putExtra("mp_message_id", "456");
        StaticLibLoader activity = TestApp.launch(launch);
        CDMixPanelGlue mixpanel = new CDMixPanelGlue();
        mixpanel.onCreate(activity, null);
        mixpanel.trackEvent("Early", null);
        mixpanel.setPlayerID("early");
        assertEquals(List.of(), logs("MixpanelAPI"));

        mixpanel.addCustomDimension(1, "Tier", "Gold");
        mixpanel.startSession("tok", "player42");
        mixpanel.onStart(activity);
        mixpanel.onResume();
        mixpanel.setPlayerID("player42");
        Bundle props = new Bundle();
        props.putString("result", "win");
        props.putInt("score", 5);
        mixpanel.trackEvent("MatchEnd", props);
        List<String> log = logs("MixpanelAPI");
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

        mixpanel.setCustomDimension(1, "Platinum");
        mixpanel.setProfileString("Team", "LAL");
        Bundle charge = new Bundle();
        charge.putString("sku", "coins");
        mixpanel.trackPurchase(4.99, charge);
        mixpanel.setPlayerIDAlias("alias7");
        mixpanel.onStop();
        log = logs("MixpanelAPI");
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

        mixpanel.callReset();
        mixpanel.trackEvent("AfterReset", null);
        JSONObject after = record(logs("MixpanelAPI").get(11)).getJSONObject("properties");
        assertFalse(after.has("Tier"));
        assertNotEquals("player42", after.getString("distinct_id"));
    }
}
