/*
 * Exercises the services the engine calls on a running StaticLibLoader; each test launches a fresh
 * activity through TestApp. Each test checks either return values or the engine calls recorded by
 * TestApp.engineCalls. Robolectric shadows stand in for the package manager, sensors,
 * notifications, dialogs, input method and clipboard. Tests use them to plant signatures,
 * features, resolve infos and permissions before querying. Work on other threads is awaited
 * through awaitCall, which idles the main looper and polls the call log. FileProvider's static
 * root cache is cleared before file-sharing tests because it outlives each test's own directories.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.FeatureInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.content.res.AssetFileDescriptor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.os.ResultReceiver;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.FileProvider;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSigningInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileDescriptor;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;

/** Base services: the engine calls these on the running StaticLibLoader (jobs J4-J19 of gaps/02). */
@RunWith(RobolectricTestRunner.class)
public class BaseServicesTest {
    /**
     * The app's package, reused as the file provider authority prefix and as the prefix of the
     * launcher alias components.
     */
    private static final String PKG = "com.dorralio.nba2km";

    static {
        // Activities get a context with a display, as on a device (rotation queries read it).
        System.setProperty("robolectric.createActivityContexts", "true");
    }

    /** Idles the main looper until the engine received a call starting with prefix (work on other threads). */
    static String awaitCall(String prefix) throws InterruptedException {
        // Polls up to 1000 rounds with a 10 ms sleep, about ten seconds, idling the main looper
        // each round so results posted back from workers are delivered. Any older call with the
        // same prefix matches first, so callers use distinct ids or clear the log between uses.
        for (int i = 0; i < 1000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (String call : TestApp.engineCalls()) if (call.startsWith(prefix)) return call;
            Thread.sleep(10);
        }
        throw new AssertionError("no " + prefix + " in " + TestApp.engineCalls());
    }

    /** FileProvider keeps its roots per process; each Robolectric test has folders of its own. */
    private static void forgetFileProviderRoots() throws ReflectiveOperationException {
        // sCache is FileProvider's private static map. Clearing it by reflection makes the
        // provider rebuild its roots from the current test's folders instead of an earlier
        // sandbox's.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static Intent chooserTarget(StaticLibLoader activity) {
        // The next started activity must be a chooser; the intent it wraps is what the tests
        // inspect.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
    }

    // J4
    @Test
    public void deviceQueries() throws Exception {
        // The LOGIN_STUB extra feeds string 25, and "qa#1" comes back as "qa-1".
        StaticLibLoader activity = TestApp.launch(TestApp.launchIntent().putExtra("LOGIN_STUB", "qa#1"));
        PackageManager pm = activity.getPackageManager();

        assertEquals(PKG, activity.getSystemString(12));
        assertEquals("2.20.0.6000099", activity.getSystemString(9));
        assertEquals("qa-1", activity.getSystemString(25));
        assertEquals(activity.getFilesDir().getAbsolutePath(), activity.getSystemString(1));
        assertEquals(activity.getExternalFilesDir(null).getAbsolutePath(), activity.getExternalPath());
        assertTrue(activity.getSystemString(26).contains("cddata/AndroidDataEX0.car.mp3;"));
        assertEquals(35, activity.getSystemInt(10));
        assertEquals(6000099, activity.getSystemInt(9));
        // Bool 6 is true on the first read and false on the second, so it reports once.
        assertTrue(activity.getSystemBool(6));
        assertFalse(activity.getSystemBool(6));
        assertEquals(1, activity.IsAppInstalled(PKG));
        assertTrue(activity.getActivityInfo(PKG));

        byte[] cert = {1, 2, 3};
        SigningInfo signing = Shadow.newInstanceOf(SigningInfo.class);
        ((ShadowSigningInfo) Shadow.extract(signing)).setSignatures(new Signature[] {new Signature(cert)});
        // The planted certificate is hashed with SHA and Base64 encoded; string 13 must return
        // that exact text.
        shadowOf(pm).getInternalMutablePackageInfo(PKG).signingInfo = signing;
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA").digest(cert)),
                activity.getSystemString(13));

        FeatureInfo named = new FeatureInfo();
        named.name = "com.example.feature";
        FeatureInfo gles = new FeatureInfo();
        // 0x30002 is 196610 in decimal. The unnamed GL entry reports an empty name with that
        // version, while the named feature reports version 0.
        gles.reqGlEsVersion = 0x30002;
        shadowOf(pm).addSystemAvailableFeature(named);
        shadowOf(pm).addSystemAvailableFeature(gles);
        String features = activity.getSystemFeaturesJSON();
        assertTrue(features, features.contains("\"name\":\"com.example.feature\",\"GLESversion\":0"));
        assertTrue(features, features.contains("\"name\":\"\",\"GLESversion\":196610"));

        // Starts false. Registering a resolver for ACTION_SEND_MULTIPLE with type message/rfc822
        // makes it true, while no browser is resolvable for the https check.
        assertFalse(activity.isMailClientPresent());
        ResolveInfo mailApp = new ResolveInfo();
        mailApp.activityInfo = new ActivityInfo();
        mailApp.activityInfo.packageName = "com.example.mail";
        mailApp.activityInfo.name = "Mail";
        shadowOf(pm).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("message/rfc822"), mailApp);
        assertTrue(activity.isMailClientPresent());
        assertFalse(activity.hasBrowserIntent("https://example.com/"));
    }

    @Test
    public void deviceQueriesOutOfRange() {
        StaticLibLoader activity = TestApp.launch();

        // Indexes out of range give neutral results: an empty string, -1 for int and long, false
        // and 0.
        assertEquals("", activity.getSystemString(18));
        assertEquals(-1, activity.getSystemInt(99));
        assertEquals(-1, activity.getSystemLong(99));
        assertFalse(activity.getSystemBool(99));
        assertEquals(0f, activity.getSystemFloat(99), 0f);
        assertEquals(0, activity.IsAppInstalled("no.such"));
        assertFalse(activity.getActivityInfo("no.such"));

        // Even with an empty requested-permissions list, isNetworkAvailable still reports true.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(PKG).requestedPermissions = new String[0];
        assertTrue(activity.isNetworkAvailable());
    }

    // J5
    @Test
    public void textRasterising() {
        StaticLibLoader activity = TestApp.launch();

        // Width and height lead the array, followed by one int per pixel: 2 + 32 × 16 = 514 ints.
        int[] pixels = activity.textAsBitmap("Hi", 20, 255, 255, 255, 255, 0, false, false, 32, 16, 0, 0);
        assertEquals(32 * 16 + 2, pixels.length);
        assertEquals(32, pixels[0]);
        assertEquals(16, pixels[1]);

        float ab = activity.textAsBitmapDimensions("ab", 20, 0, false, false, -1, false, false)[0];
        // With the flag before last false, trailing spaces add no width; with it true they do.
        // Empty text measures 0.
        assertEquals(ab, activity.textAsBitmapDimensions("ab  ", 20, 0, false, false, 4, false, false)[0], 0f);
        assertTrue(activity.textAsBitmapDimensions("ab  ", 20, 0, false, false, 4, true, false)[0] > ab);
        assertEquals(0f, activity.textAsBitmapDimensions("", 20, 0, false, false, -1, false, false)[0], 0f);

        float full = activity.textAsBitmapDimensions("ab cd", 20, 0, false, false, -1, false, false)[0];
        // A width one above the whole text's width lets all 5 characters fit.
        assertEquals(5, activity.calculateWrapLength("ab cd", -1, 20, 0, false, false, full + 1, true, true, false, false));
        float upToC = activity.textAsBitmapDimensions("ab c", 20, 0, false, false, -1, true, false)[0];
        // Cut inside "cd": the wrap goes back to the end of "ab", then steps over the space.
        assertEquals(3, activity.calculateWrapLength("ab cd", -1, 20, 0, false, false, upToC - 0.01f, true, true, false, false));
        // With both wrap flags false the same width returns 4, without stepping back to the word
        // boundary.
        assertEquals(4, activity.calculateWrapLength("ab cd", -1, 20, 0, false, false, upToC - 0.01f, false, false, false, false));
    }

    // J6
    @Test
    public void alertAndFatalDialogs() {
        StaticLibLoader activity = TestApp.launch();

        // Positive, negative and cancel each send channel 57 with 1, 2 and 3 in that order,
        // checked at the end.
        activity.displayAlert("Quit?", "Yes", "No", "x", "Title");
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Title", shadowOf(alert).getTitle().toString());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.displayAlert("Quit?", "Yes", "No", "x", "");
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        activity.displayAlert("Quit?", "Yes", "No", "x", "");
        ShadowAlertDialog.getLatestAlertDialog().cancel();

        // An empty negative label hides that button and makes the dialog non-cancelable; an empty
        // title shows as "".
        activity.displayAlert("Quit?", "Yes", "", "", "");
        alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.GONE, alert.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(alert).isCancelable());
        assertEquals("", shadowOf(alert).getTitle().toString());

        // The fatal dialog has a Close button and cannot be cancelled. After its click and an
        // idle, channel 26 receives true as the last call.
        activity.displayFatalError("Broken");
        alert = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Close", alert.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertFalse(shadowOf(alert).isCancelable());
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        List<String> calls = TestApp.engineCalls();
        assertEquals(List.of("deliverLong(57, 1)", "deliverLong(57, 2)", "deliverLong(57, 3)", "deliverBoolean(26, true)"),
                calls.subList(calls.size() - 4, calls.size()));
    }

    // J7
    @Test
    public void progressNotification() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        NotificationManager nm = activity.getSystemService(NotificationManager.class);

        // The progress lives in notification 9001, with max 10 and the message as its text;
        // setProgressDialogMessage replaces the text in place.
        activity.showProgressDialog("Loading", 10, true);
        activity.bumpProgressDialog(3);
        Notification shown = shadowOf(nm).getNotification(9001);
        assertEquals(3, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals(10, shown.extras.getInt(Notification.EXTRA_PROGRESS_MAX));
        assertEquals("Loading", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        activity.setProgressDialogMessage("Unpacking");
        assertEquals("Unpacking", shadowOf(nm).getNotification(9001).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Hiding removes notification 9001 outright.
        activity.hideProgressDialog();
        assertNull(shadowOf(nm).getNotification(9001));

        // From the engine's thread: a bump before the UI thread built the notification counts once.
        Thread engine = new Thread(() -> {
            activity.showProgressDialog("", 10, true);
            activity.bumpProgressDialog(5);
        });
        // The bump of 5 made on the other thread, before the UI thread built the notification, is
        // kept once. After idling, a further bump of 1 gives 6. The empty message is shown as
        // "Progress".
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
        activity.bumpProgressDialog(1);
        shown = shadowOf(nm).getNotification(9001);
        assertEquals(6, shown.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("Progress", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    // J8
    @Test
    public void emailWithAttachment() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        forgetFileProviderRoots();

        // A non-null attachment is written to a cdemail*.txt file and shared as a content URI of
        // the package's file provider.
        activity.sendEmail("Log", "body", "a@b.c", "trace");
        Intent mail = chooserTarget(activity);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[] {"a@b.c"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Log", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = mail.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        assertEquals(PKG + ".fileprovider", stream.getAuthority());
        assertTrue(stream.getLastPathSegment().matches("cdemail.*\\.txt"));

        // This attachment value switches to ACTION_SEND_MULTIPLE with 13 headshot images, indexes
        // 0 through 12.
        activity.sendEmail("Log", "body", "a@b.c", "SECRET_SEND_ALL_STRING");
        mail = chooserTarget(activity);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> images = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(13, images.size());
        assertTrue(images.get(12).getPath().endsWith("/public/headshot_full_12.jpg"));

        // A null attachment sends the mail with no stream extra at all.
        activity.sendEmail("Log", "body", "a@b.c", null);
        assertFalse(chooserTarget(activity).hasExtra(Intent.EXTRA_STREAM));

        // checkActivities(true) makes starting an unresolvable intent fail, so sendEmail shows the
        // no-client toast.
        shadowOf((Application) RuntimeEnvironment.getApplication()).checkActivities(true);
        activity.sendEmail("Log", "body", "a@b.c", null);
        assertEquals("There are no e-mail clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareBrowseSettingsAndStore() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        forgetFileProviderRoots();

        File image = new File(activity.getCacheDir(), "shot.jpg");
        Files.write(image.toPath(), new byte[] {1});
        // A file in the cache dir maps to the provider's "cache" root; a path outside every root
        // starts nothing.
        activity.shareImage(image.getAbsolutePath(), "look", "subject", "Share");
        Intent share = chooserTarget(activity);
        assertEquals("image/jpg", share.getType());
        assertEquals("content://" + PKG + ".fileprovider/cache/shot.jpg",
                share.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        activity.shareImage("/no/provider/root.jpg", "look", "subject", "Share");
        assertNull(shadowOf(activity).getNextStartedActivity());

        activity.shareText("hello", "subject", "Share");
        assertEquals("hello", chooserTarget(activity).getStringExtra(Intent.EXTRA_TEXT));

        // Without the in-app flag the URL opens as an implicit VIEW. With it, CDWebViewActivity is
        // started with the URL in param_url.
        assertTrue(activity.openWebBrowser("https://example.com/", false));
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertNull(view.getComponent());
        activity.openWebBrowser("https://example.com/", true);
        view = shadowOf(activity).getNextStartedActivity();
        assertEquals(CDWebViewActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("https://example.com/", view.getStringExtra("param_url"));

        activity.goToAppSettings();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + PKG, settings.getDataString());

        Application app = RuntimeEnvironment.getApplication();
        // A package other than com.Facebook.games sends no broadcast; that one sends SDK_REQUEST
        // asking to open the store.
        activity.openPlatformGameStoreForPlayableAds("com.example.store");
        assertTrue(shadowOf(app).getBroadcastIntents().isEmpty());
        activity.openPlatformGameStoreForPlayableAds("com.Facebook.games");
        Intent store = shadowOf(app).getBroadcastIntents().get(0);
        assertEquals("com.facebook.cloud_gaming_daemon.SDK_REQUEST", store.getAction());
        assertEquals("openPlayStore", store.getStringExtra("type"));
    }

    // J9
    @Test
    public void privatePreferences() {
        StaticLibLoader activity = TestApp.launch();

        // Values live in the private CD_PRIVATE_PREFS file, which is read back directly at the
        // end; defaults are returned while a key is absent.
        assertFalse(activity.hasSharedPref("k"));
        assertEquals(7, activity.getSharedPrefInt("k", 7));
        assertEquals("none", activity.getSharedPrefString("s", "none"));
        activity.putSharedPrefInt("k", 5);
        activity.putSharedPrefString("s", "v");
        assertEquals(5, activity.getSharedPrefInt("k", 0));
        assertEquals("v", activity.getSharedPrefString("s", null));
        assertTrue(activity.hasSharedPref("k"));
        assertEquals(5, activity.getSharedPreferences("CD_PRIVATE_PREFS", Context.MODE_PRIVATE).getInt("k", 0));
    }

    // J10
    @Test
    public void finishAndRebootReason() {
        // The rebootReason extra is read back, and rebootCount defaults to 0 when the extra is
        // missing.
        StaticLibLoader activity = TestApp.launch(TestApp.launchIntent().putExtra("rebootReason", 2));

        assertEquals(2, activity.getRebootReason());
        assertEquals(0, activity.getRebootCount());
        activity.triggerFinish();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void rebootRestartsWithCountThenStops() {
        StaticLibLoader activity = TestApp.launch(TestApp.launchIntent().putExtra("rebootCount", 1));
        Application app = RuntimeEnvironment.getApplication();

        // The reboot ends through the process exit that ExitTrap.run reports as 0. The restart
        // intent carries the reason, a count of 1 + 1 = 2, FLAG_ACTIVITY_NEW_TASK and this
        // package.
        assertEquals(0, TestApp.ExitTrap.run(() -> activity.triggerReboot(4)));
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(4, restart.getIntExtra("rebootReason", 0));
        assertEquals(2, restart.getIntExtra("rebootCount", 0));
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals(PKG, restart.getPackage());

        // With a count of 3 the reboot still exits but starts nothing, so repeated reboots stop
        // there.
        activity.setIntent(TestApp.launchIntent().putExtra("rebootCount", 3));
        assertEquals(0, TestApp.ExitTrap.run(() -> activity.triggerReboot(4)));
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    // J11
    @Test
    public void accelerometerToEngine() {
        // With no accelerometer in the sensor manager, no listener is registered.
        StaticLibLoader noSensor = TestApp.launch();
        noSensor.createAccelerometerInstance(true);
        assertFalse(shadowOf(noSensor.getSystemService(SensorManager.class)).hasListener(noSensor));

        StaticLibLoader other = TestApp.launch();
        SensorManager sm = other.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sm).addSensor(accelerometer);
        other.createAccelerometerInstance(true);
        assertTrue(shadowOf(sm).hasListener(other, accelerometer));
        shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {1, 2, 3}).setTimestamp(5).build());
        // A gyroscope event fed straight to onSensorChanged is ignored, so the last engine call
        // stays the accelerometer's.
        other.onSensorChanged(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE)).setValues(new float[] {4, 5, 6}).build());
        other.disableAccelerometer();
        assertFalse(shadowOf(sm).hasListener(other));

        List<String> calls = TestApp.engineCalls();
        // The recorded call carries 1, the timestamp 5, the three values and a trailing 0.
        assertEquals("onSensorChanged(1, 5, 1.0, 2.0, 3.0, 0)", calls.get(calls.size() - 1));
    }

    // J14
    @Test
    @Config(shadows = ReportingInputMethodManager.class)
    public void keepAwakeAndSoftKeyboard() {
        StaticLibLoader activity = TestApp.launch();

        // Disallowing sleep sets window flag 0x80, and allowing it clears the bit again.
        activity.allowDeviceToSleep(false);
        assertTrue((activity.getWindow().getAttributes().flags & 0x80) != 0);
        activity.allowDeviceToSleep(true);
        assertEquals(0, activity.getWindow().getAttributes().flags & 0x80);

        // Once the input method reports RESULT_SHOWN, channel 31 receives the third argument, 2.
        // The shadow below supplies that report.
        activity.controlSoftKeyboard(true, 0, 2);
        assertTrue(shadowOf(activity.getSystemService(InputMethodManager.class)).isSoftInputVisible());
        List<String> calls = TestApp.engineCalls();
        assertEquals("deliverLong(31, 2)", calls.get(calls.size() - 1));
    }

    /** Answers like a device's input method: the result receiver hears RESULT_SHOWN. */
    @Implements(InputMethodManager.class)
    public static class ReportingInputMethodManager extends ShadowInputMethodManager {
        @Implementation
        @Override
        protected boolean showSoftInput(View view, int flags, ResultReceiver receiver) {
            // Calling through keeps the stock state, so isSoftInputVisible reads true, before the
            // receiver is told the input was shown.
            super.showSoftInput(view, flags, receiver);
            if (receiver != null) receiver.send(InputMethodManager.RESULT_SHOWN, null);
            return true;
        }
    }

    // J12
    @Test
    public void inAppReviewFailsWithoutStore() {
        StaticLibLoader activity = TestApp.launch();

        // The call itself returns true. Without a store the review then fails, logs Review
        // Error(-1) once the looper idles, and starts no activity.
        assertTrue(activity.askForInAppReview());
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestApp.logs("CDAndroidJavaUtils").stream().anyMatch(line ->
                line.startsWith("$$$ CDAndroidJavaUtils.askForReview() is Failed!! $$$") && line.contains("Review Error(-1)")));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    // J13
    @Test
    public void advertisingIds() throws Exception {
        StaticLibLoader activity = TestApp.launch();

        activity.amazonAdvertisingIDFetch();
        // Without the settings the fetch reports an error on channel 66. Clearing the log
        // afterwards lets the next awaitCall find the new result rather than this one.
        assertEquals("deliverBundle(66, {error=true})", awaitCall("deliverBundle(66"));
        ShadowLog.clear();

        // With limit_ad_tracking 1 and an advertising_id set, the result carries the id and
        // limit=true.
        Settings.Secure.putInt(activity.getContentResolver(), "limit_ad_tracking", 1);
        Settings.Secure.putString(activity.getContentResolver(), "advertising_id", "abc");
        activity.amazonAdvertisingIDFetch();
        assertEquals("deliverBundle(66, {error=false, id=\"abc\", limit=true})", awaitCall("deliverBundle(66"));
        ShadowLog.clear();

        activity.googleAdvertisingIDFetch();
        assertEquals("deliverBundle(66, {error=true})", awaitCall("deliverBundle(66"));
        ShadowLog.clear();

        // setInfo plants the Google result for this fetch; the finally resets it so later tests
        // see no id.
        AdvertisingIdClient.setInfo(new AdvertisingIdClient.Info("g1", false));
        try {
            activity.googleAdvertisingIDFetch();
            assertEquals("deliverBundle(66, {error=false, id=\"g1\", limit=false})", awaitCall("deliverBundle(66"));
        } finally {
            AdvertisingIdClient.setInfo(null);
        }
    }

    // J15
    @Test
    public void launcherIconSwitch() {
        StaticLibLoader activity = TestApp.launch();
        PackageManager pm = activity.getPackageManager();
        // Icon0 and Icon1 are aliases of the launcher activity; which one is enabled decides the
        // app's launcher entry.
        ComponentName icon0 = new ComponentName(PKG, PKG + ".Icon0");
        ComponentName icon1 = new ComponentName(PKG, PKG + ".Icon1");

        assertEquals("Icon0 ic_launcher_icon0", launcherEntry(activity));
        // -1 leaves both at their default state. Index 1 enables Icon1 and disables Icon0, and the
        // out-of-range 7 falls back to Icon0.
        activity.setIconIndex(-1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, pm.getComponentEnabledSetting(icon0));
        activity.setIconIndex(1);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icon1));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(icon0));
        assertEquals("Icon1 ic_launcher_icon1", launcherEntry(activity));
        activity.setIconIndex(7);
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(icon0));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(icon1));
    }

    /** The one entry a launcher lists for the app: its component and icon. */
    private static String launcherEntry(Context context) {
        // Exactly one launcher activity must resolve. Its name without the package prefix and dot,
        // plus its icon's resource entry name, form the entry.
        List<ResolveInfo> entries = context.getPackageManager().queryIntentActivities(
                TestApp.launchIntent().setPackage(PKG), 0);
        assertEquals(1, entries.size());
        ActivityInfo info = entries.get(0).activityInfo;
        return info.name.substring(PKG.length() + 1) + " " + context.getResources().getResourceEntryName(info.getIconResource());
    }

    // J16
    @Test
    public void clipboard() {
        StaticLibLoader activity = TestApp.launch();

        // An empty clipboard reads as "", and setting null keeps the earlier text.
        assertEquals("", activity.GetClipboardText());
        activity.SetClipboardText("code-1");
        activity.SetClipboardText(null);
        assertEquals("code-1", activity.GetClipboardText());
    }

    // J17
    @Test
    public void assets() throws Exception {
        StaticLibLoader activity = TestApp.launch();
        File dir = new File(activity.getFilesDir(), "car");
        dir.mkdirs();

        // The required download count comes back as the string "2".
        assertEquals("2", activity.assetGetNumberOfRequiredDownloads());
        // Asked for 3 files, only EX0 and EX1 exist in the assets; EX2 is logged as NOT FOUND and
        // no file is created.
        activity.copyAssetsToNative(3, dir.getAbsolutePath() + "/");
        assertEquals("CAR0", new String(Files.readAllBytes(new File(dir, "AndroidDataEX0.car").toPath())));
        assertEquals("CAR1", new String(Files.readAllBytes(new File(dir, "AndroidDataEX1.car").toPath())));
        assertFalse(new File(dir, "AndroidDataEX2.car").exists());
        assertTrue(TestApp.logs("LifeCycleEvents").contains("copyAssetsToNative: NOT FOUND"));

        // The listing joins the .car.mp3 assets with ';' and leaves out the numreq entry.
        String listing = activity.GetAssetListing();
        assertTrue(listing, listing.contains("cddata/AndroidDataEX0.car.mp3;cddata/AndroidDataEX1.car.mp3;"));
        assertFalse(listing.contains("numreq"));

        // The opened asset is 4 bytes, "CAR1". assetClose invalidates the file descriptor taken
        // from it, and a missing asset opens as null.
        AssetFileDescriptor afd = activity.assetOpen("cddata/AndroidDataEX1.car.mp3");
        assertEquals(4, activity.assetGetLength(afd));
        assertTrue(activity.assetGetStartOffset(afd) >= 0);
        FileDescriptor fd = activity.assetGetFileDescriptor(afd);
        assertTrue(fd.valid());
        activity.assetClose(afd);
        assertFalse(fd.valid());
        assertNull(activity.assetOpen("cddata/none.mp3"));
    }

    // J18
    @Test
    public void permissionsToEngine() {
        StaticLibLoader activity = TestApp.launch();
        Application app = RuntimeEnvironment.getApplication();

        // Type 2 maps to CAMERA and is requested with request code 2; the result is forwarded to
        // channel 62 as a bundle.
        assertFalse(activity.hasPermission(2));
        activity.permissionRequest(2);
        assertArrayEquals(new String[] {Manifest.permission.CAMERA},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        assertEquals(2, shadowOf(activity).getLastRequestedPermission().requestCode);
        activity.onRequestPermissionsResult(2, new String[] {Manifest.permission.CAMERA}, new int[] {0});
        // hasPermission reads the live grant state, so it turns true only once the permission is
        // granted here.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(activity.hasPermission(2));
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        assertTrue(activity.shouldShowPermissionRationale(2));

        // A denied read request with a rationale to show: the dialog, then the engine hears it.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        // A denied request with a rationale to show brings up need_read_permission, and the engine
        // still gets the result bundle.
        activity.onRequestPermissionsResult(3, new String[] {Manifest.permission.READ_EXTERNAL_STORAGE}, new int[] {-1});
        assertEquals(activity.getString(R.string.need_read_permission),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        List<String> calls = TestApp.engineCalls();
        assertEquals(List.of(
                "deliverBundle(62, {grantResults=[0], permissions=[\"android.permission.CAMERA\"], requestCode=2})",
                "deliverBundle(62, {grantResults=[-1], permissions=[\"android.permission.READ_EXTERNAL_STORAGE\"], requestCode=3})"),
                calls.subList(calls.size() - 2, calls.size()));
    }

    @Test
    public void permissionsUnknownTypeOrPcDevice() {
        StaticLibLoader activity = TestApp.launch();

        // Unknown type 9 is false for both queries and requests nothing. With the HPE_EXPERIENCE
        // feature even type 2 requests nothing.
        assertFalse(activity.hasPermission(9));
        assertFalse(activity.shouldShowPermissionRationale(9));
        activity.permissionRequest(9);
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getPackageManager()).setSystemFeature("com.google.android.play.feature.HPE_EXPERIENCE", true);
        activity.permissionRequest(2);
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }

    // J19
    @Test
    public void dumpHex() {
        // An empty array logs a single line.
        CDAndroidJavaUtils.DumpHex(new byte[0]);
        assertEquals(1, TestApp.logs("CDAndroidJavaUtils").size());
        byte[] data = new byte[20];
        // Bytes 'A' to 'S' with the last replaced by 0xAB give two rows of 16, the second padded
        // with "__". The text column shows 0xAB as a space. The empty dump's line stays in the
        // log, so entries 2 and 3 are these rows.
        for (int i = 0; i < data.length; i++) data[i] = (byte) ('A' + i);
        data[19] = (byte) 0xAB;
        CDAndroidJavaUtils.DumpHex(data);
        List<String> lines = TestApp.logs("CDAndroidJavaUtils");
        assertEquals(4, lines.size());
        assertEquals("0000: 41 42 43 44 45 46 47 48 49 4A 4B 4C 4D 4E 4F 50 \"ABCDEFGHIJKLMNOP\"", lines.get(2));
        assertEquals("0010: 51 52 53 AB __ __ __ __ __ __ __ __ __ __ __ __ \"QRS \"", lines.get(3));
    }
}
