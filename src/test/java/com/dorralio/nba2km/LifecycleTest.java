/*
 * Drives StaticLibLoader through ActivityController and checks the exact engine calls that
 * TestApp.engineCalls records. Queued strings are sent once at launch, before onResume. Lifecycle
 * steps, new intents, saved state and activity results are then sent in the order Android calls
 * them. Launch and later intents are split into message ids, deep links, raw links and NFC
 * records, each under its own numbered channel, and each intent is handled only once. Network
 * callbacks and thermal status changes send deliverLong values.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.PowerManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkCapabilities;

import java.util.List;

/** Lifecycle and input, jobs J1-J6 and J11: Android's lifecycle, launch intents and device state reach the engine. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleTest {

    /** Hands a new intent to the running app as Android does (pause, new intent, resume); returns what the engine got. */
    private static List<String> deliver(ActivityController<StaticLibLoader> c, Intent intent) {
        // Clearing the log first means only this delivery's calls are returned. Callers read index
        // 2, the first call after onPause and onNewIntent.
        ShadowLog.clear();
        c.pause().newIntent(intent).resume();
        return TestApp.engineCalls();
    }

    @Test
    public void lifecycleQueuedStringsAndActivityResultsReachTheEngine() {
        // Two strings are queued before launch; they must arrive in order and before onResume.
        LifeCycleEvents.queueStringToDeliver(80, "x");
        LifeCycleEvents.queueStringToDeliver(79, "y");
        ActivityController<StaticLibLoader> c = TestApp.launchController(TestApp.launchIntent());
        List<String> start = TestApp.engineCalls();
        assertEquals(List.of("deliverString(80, \"x\")", "deliverString(79, \"y\")", "onResume()"),
                start.subList(start.size() - 3, start.size()));

        ShadowLog.clear();
        c.pause().stop();
        Intent intent = new Intent("act").putExtra("k", "v");
        // The new intent, saved state and activity result follow the stop, and the engine gets
        // them in that order at indexes 2 to 4.
        c.newIntent(intent);
        c.saveInstanceState(new Bundle());
        c.get().onActivityResult(5, Activity.RESULT_OK, null);
        List<String> calls = TestApp.engineCalls();
        assertEquals(List.of("onPause()", "onStop()", "onNewIntent(StaticLibLoader, Intent{act, null, {k=\"v\"}})"),
                calls.subList(0, 3));
        // Activity.RESULT_OK shows up as -1 and the null data as null.
        assertEquals("onActivityResult(StaticLibLoader, 5, -1, null)", calls.get(4));
        assertTrue(calls.get(3).startsWith("onSaveInstanceState({"));
        // The queue was drained once: a later resume delivers nothing again.
        ShadowLog.clear();
        // The queue was emptied at launch, so this resume sends no strings again.
        c.pause().resume();
        assertEquals(List.of("onPause()", "onResume()"), TestApp.engineCalls());
    }

    @Test
    public void launchIntentsReachTheEngine() {
        // A launch intent that carries a link with a location query, a DEEPLINK extra, a login
        // stub and a message id all at once.
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("x://y?location=store"))
                .putExtra("DEEPLINK", "home").putExtra("LOGIN_STUB", "a#b").putExtra("cd_message_id", "42");
        ActivityController<StaticLibLoader> c = TestApp.launchController(launch);
        List<String> calls = TestApp.engineCalls();
        // At launch the message id is tagged ";Launch", while a later intent gets ";Wake".
        assertTrue(calls.contains("deliverString(79, \"42;Launch\")"));
        // The DEEPLINK value is wrapped as a JSON location object, and the link's own query is
        // sent as well.
        assertTrue(calls.contains("deliverString(69, \"{ \"location\":\"home\" }\")"));
        assertTrue(calls.contains("deliverString(69, \"location=store\")"));
        // The '#' in the login stub comes back as '-' from system string 25.
        assertEquals("a-b", c.get().getSystemString(25));

        assertEquals("deliverString(79, \"43;Wake\")",
                deliver(c, new Intent().putExtra("cd_message_id", "43")).get(2));
        // With general_deep_linking present, index 2 holds that value and not the link's location
        // query.
        assertEquals("deliverString(69, \"g\")",
                deliver(c, new Intent(Intent.ACTION_VIEW, Uri.parse("x://y?location=z")).putExtra("general_deep_linking", "g")).get(2));
        // A url extra is sent under 69 with the prefix "url=".
        assertEquals("deliverString(69, \"url=a.b/c\")", deliver(c, new Intent().putExtra("url", "a.b/c")).get(2));
        // A link without a location goes raw; an opaque one is not queried for a location.
        assertEquals("deliverString(35, \"x://y/path\")", deliver(c, new Intent(Intent.ACTION_VIEW, Uri.parse("x://y/path"))).get(2));
        assertEquals("deliverString(35, \"mailto:a?location=b\")",
                deliver(c, new Intent(Intent.ACTION_VIEW, Uri.parse("mailto:a?location=b"))).get(2));

        // The NFC intent's records are sent as a bundle array under 61, and tagID stays empty
        // while no EXTRA_ID is set.
        Intent nfc = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED)
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[]{new NdefMessage(NdefRecord.createTextRecord("en", "hi"))});
        assertEquals("deliverBundleArray(61, [{TNF=1, id=[], message=0, payload=[2, 101, 110, 104, 105], record=0, tagID=[], type=[84]}])",
                deliver(c, nfc).get(2));
        // Adding EXTRA_ID copies its bytes into tagID.
        nfc.putExtra(NfcAdapter.EXTRA_ID, new byte[]{1, 2});
        assertTrue(deliver(c, nfc).get(2).endsWith("tagID=[1, 2], type=[84]}])"));
        // Each intent is handled once.
        ShadowLog.clear();
        // Resuming again replays none of the intents above.
        c.pause().resume();
        assertEquals(List.of("onPause()", "onResume()"), TestApp.engineCalls());
    }

    @Test
    public void networkAndThermalStateReachTheEngine() {
        StaticLibLoader activity = TestApp.launchController(TestApp.launchIntent()).get();
        // The launch already sends a thermal value of 1 under 89.
        assertTrue(TestApp.engineCalls().contains("deliverLong(89, 1)"));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The callback the activity registered with ConnectivityManager is taken and driven by
        // hand.
        ConnectivityManager.NetworkCallback callback = shadowOf(cm).getNetworkCallbacks().iterator().next();
        Network net = ShadowNetwork.newInstance(7);
        NetworkCapabilities wifi = ShadowNetworkCapabilities.newInstance();
        shadowOf(wifi).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        ShadowLog.clear();
        // The available, wifi-capability and lost callbacks send 3, 1 and 0 under 71, and the
        // cached query sends the fourth value, 0.
        callback.onAvailable(net);
        callback.onCapabilitiesChanged(net, wifi);
        callback.onLost(net);
        // Unavailable sends 0 whatever the type; the call returns the type.
        assertEquals(1, activity.cachedIsNetworkAvailable());
        assertEquals(List.of("deliverLong(71, 3)", "deliverLong(71, 1)", "deliverLong(71, 0)", "deliverLong(71, 0)"),
                TestApp.engineCalls());

        ShadowLog.clear();
        shadowOf((PowerManager) activity.getSystemService(Context.POWER_SERVICE))
                .setCurrentThermalStatus(PowerManager.THERMAL_STATUS_SEVERE);
        ShadowLooper.idleMainLooper();
        // A severe thermal status sends 4 under 89, and only after the main looper is idled.
        assertEquals(List.of("deliverLong(89, 4)"), TestApp.engineCalls());
    }
}
