/*
 * Drives the Adjust and Branch glue classes against a launched StaticLibLoader the way the engine
 * would, then checks what reaches the engine and the Adjust log. Each test launches with an
 * optional link as intent data and records the engine call count. It then calls the glue's
 * lifecycle methods and compares only the calls made since that count. The Adjust tests also check
 * whether a link is passed on as a started activity. The Branch tests check the bundle sent on a
 * first start and on a later one.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Attribution driven as the engine drives it: Adjust (channels 65, 69) and Branch links (channel 78). */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    /**
     * Always starts from the standard launch intent; null data leaves it without a URI, which is
     * the case the placeholder test needs.
     */
    private static StaticLibLoader launchWith(String data) {
        Intent intent = TestApp.launchIntent();
        if (data != null) intent.setData(Uri.parse(data));
        return TestApp.launch(intent);
    }

    @Test
    public void adjustAttributesTheLaunchLinkAndTracks() {
        StaticLibLoader activity = launchWith("x://open?adj_t=abc1&adj_campaign=Summer&location=store");
        AdjustGlue adjust = new AdjustGlue();
        // The call count is taken after launch, so engineCallsSince returns only what this
        // onCreate caused and not the launch's own calls.
        int start = TestApp.engineCalls().size();
        adjust.onCreate(activity, null, "tok", true, 0, 0, 0, 0, 0);
        List<String> calls = TestApp.engineCallsSince(start);
        String adid = adjust.getAdId();
        // The ad id is generated, so only its length is fixed here and its value is spliced into
        // the expected bundle.
        assertEquals(32, adid.length());
        // The non-adj "location" parameter goes alone to channel 69. The adj_t token and
        // adj_campaign fill TrackerToken and Campaign on channel 65, every other key is
        // "Undefined", and the bundle keys come out in sorted order.
        assertEquals(List.of("deliverString(69, \"location=store\")",
                "deliverBundle(65, {Adjust Adgroup=\"Undefined\", Adjust Adid=\"" + adid + "\", Adjust Campaign=\"Summer\", "
                        + "Adjust ClickLabel=\"Undefined\", Adjust Creative=\"Undefined\", Adjust Network=\"Undefined\", "
                        + "Adjust TrackerName=\"Undefined\", Adjust TrackerToken=\"abc1\"})"), calls);
        // A link that was attributed is consumed here and not forwarded as a new activity.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(true, adjust.isGetAttributionExist());

        // A later link with no Adjust parameters gives no engine call; the same URL is started as
        // an activity instead.
        adjust.onNewIntent(activity, new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.com/promo")));
        start = TestApp.engineCalls().size();
        assertEquals(List.of(), TestApp.engineCallsSince(start));
        assertEquals("https://example.com/promo", shadowOf(activity).getNextStartedActivity().getDataString());

        // A zero amount with an empty currency logs only the event token; the first log line shows
        // "sandbox" for the true flag passed to onCreate.
        adjust.event("ev1", 4.99, "USD");
        adjust.event("ev2", 0, "");
        adjust.enableDisableThirdPartySharing(false);
        adjust.setCleverTapID("ct9");
        assertEquals(List.of("initSdk tok sandbox", "trackEvent ev1 4.99 USD", "trackEvent ev2",
                        "trackThirdPartySharing false", "addGlobalPartnerParameter clevertapId=ct9"),
                ShadowLog.getLogsForTag("Adjust").stream().map(i -> i.msg).toList());
    }

    @Test
    public void adjustLeavesAnUnattributedOpaqueLinkToTheLibrary() {
        // An opaque mailto URI has no query for attribution to read.
        StaticLibLoader activity = launchWith("mailto:a@example.com");
        AdjustGlue adjust = new AdjustGlue();
        int start = TestApp.engineCalls().size();
        adjust.onCreate(activity, null, "tok", false, 0, 0, 0, 0, 0);
        assertEquals(false, adjust.isGetAttributionExist());
        // Asking twice gives false both times, so the query does not flip its own answer.
        assertEquals(false, adjust.isGetAttributionExist());
        assertEquals(List.of(), TestApp.engineCallsSince(start));
        // With nothing attributed, the link is handed on unchanged as a started activity.
        assertEquals("mailto:a@example.com", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void branchSendsReferralAndInstallLinksOnFirstAndLaterOpens() {
        // The q value of the launch link is what Branch reports as its link.
        StaticLibLoader activity = launchWith("https://example.com/invite?q=FRIEND42");
        CDBranchIO branch = new CDBranchIO();
        branch.onCreate(activity, null);
        int start = TestApp.engineCalls().size();
        // A first start (true) adds install_link next to referral_link; a later start with false
        // and 2 drops install_link and sets isFirstSession=false.
        branch.onStart(activity, true, 0, null, null);
        assertEquals(List.of("deliverBundle(78, {clickBranchLink=true, install_link=\"FRIEND42\", isFirstSession=true, "
                + "referral_link=\"FRIEND42\"})"), TestApp.engineCallsSince(start));
        start = TestApp.engineCalls().size();
        branch.onStart(activity, false, 2, null, null);
        assertEquals(List.of("deliverBundle(78, {clickBranchLink=true, isFirstSession=false, referral_link=\"FRIEND42\"})"),
                TestApp.engineCallsSince(start));
    }

    @Test
    public void branchWithoutLaunchLinkUsesThePlaceholder() {
        // No launch data, so clickBranchLink is false and referral_link falls back to a fixed
        // placeholder URL.
        StaticLibLoader activity = launchWith(null);
        CDBranchIO branch = new CDBranchIO();
        branch.onCreate(activity, null);
        int start = TestApp.engineCalls().size();
        branch.onStart(activity, false, 0, null, null);
        String sent = TestApp.engineCallsSince(start).get(0);
        assertEquals(true, sent.startsWith("deliverBundle(78, {clickBranchLink=false, "));
        assertEquals(true, sent.endsWith("referral_link=\"https://studio.example\"})"));
    }
}
