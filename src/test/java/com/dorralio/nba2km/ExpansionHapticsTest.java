/*
 * Tests the expansion-file glue and the haptics glue by calling them in the order the tests treat
 * as the engine's own: onCreate, then startDownload, then state and path queries, with the main
 * looper idled before any result is checked. One test puts the main expansion file on mounted
 * storage and expects completion without starting a service. Another leaves the file missing and
 * expects a service start carrying a PendingIntent, a failed state, and a restart when the alarm
 * receiver fires. The haptics test checks that a waveform reaches the shadow vibrator and that bad
 * input or a missing vibrator is refused.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Vibrator;
import android.os.VibratorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

/** Expansion files (E1, E2) and haptics (H1), driven as the engine drives the glues. */
@RunWith(RobolectricTestRunner.class)
public class ExpansionHapticsTest {
    /**
     * Name of the main expansion file for version 6000099, the same number the tests pass to
     * getExpansionFilePath.
     */
    private static final String OBB = "main.6000099.com.dorralio.nba2km.obb";

    /**
     * The external storage root plus Android/obb/<package name>, which is where the glue is
     * expected to find OBB.
     */
    private static File obbDir(Context context) {
        return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + context.getPackageName());
    }

    @Test
    public void presentExpansionFileCompletesWithItsPath() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StaticLibLoader activity = TestApp.launch();
        File dir = obbDir(activity);
        // mkdirs must create the directory here, since each Robolectric test starts from empty
        // storage.
        assertTrue(dir.mkdirs());
        assertTrue(new File(dir, OBB).createNewFile());

        CDGoogleExpansionGlue glue = new CDGoogleExpansionGlue();
        glue.onCreate(activity, null, "k");
        glue.startDownload();
        // The state is checked only after the main looper is idled, so completion is expected to
        // arrive on the main thread.
        ShadowLooper.idleMainLooper();

        assertEquals(CDGoogleExpansionGlue.GOOGLE_EXPANSION_DOWNLOAD_COMPLETE, glue.getDownloadState());
        // Compared against the canonical directory path, so the glue must return a resolved path
        // and not merely the joined one.
        assertEquals(new File(dir.getCanonicalPath(), OBB).getPath(), glue.getExpansionFilePath(true, 6000099));
        // Passing false gives the patch file name for the same version and package, even though no
        // patch file exists.
        assertTrue(glue.getExpansionFilePath(false, 6000099).endsWith("/patch.6000099.com.dorralio.nba2km.obb"));
        // With the file already present, startDownload must not start the downloader service.
        assertNull(shadowOf(activity.getApplication()).getNextStartedService());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        // Once storage is unmounted, the same query returns an empty string instead of the path.
        assertEquals("", glue.getExpansionFilePath(true, 6000099));
    }

    @Test
    public void missingExpansionFileFailsUnlicensed() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        StaticLibLoader activity = TestApp.launch();
        Application app = activity.getApplication();
        CDGoogleExpansionGlue glue = new CDGoogleExpansionGlue();
        glue.onCreate(activity, null, "k");
        // With no file in the OBB directory, the path comes back empty.
        assertEquals("", glue.getExpansionFilePath(true, 6000099));
        ComponentName service = new ComponentName(activity, CDGoogleExpansionDownloaderService.class);
        // Binds the service component to a real downloader binder, so the glue's bindService call
        // reaches a working service.
        shadowOf(app).setComponentNameAndServiceForBindService(service,
                Robolectric.setupService(CDGoogleExpansionDownloaderService.class).onBind(new Intent()));
        glue.startDownload();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(service, started.getComponent());
        // The start intent carries the PendingIntent under "EPI"; the alarm below sends the same
        // one back.
        assertTrue(started.getParcelableExtra("EPI") instanceof PendingIntent);

        ShadowLooper.idleMainLooper();
        assertEquals(CDGoogleExpansionGlue.GOOGLE_EXPANSION_DOWNLOAD_FAILED, glue.getDownloadState());
        // The test pins the failure error code as 15.
        assertEquals(15, glue.getDownloadError());

        // The downloader's wake-up alarm, as Android delivers it, starts the check again.
        new CDGoogleExpansionDownloaderAlarmReceiver().onReceive(app,
                new Intent("android.intent.action.DOWNLOAD_WAKEUP").putExtra("EPI", (PendingIntent) started.getParcelableExtra("EPI")));
        // The alarm receiver must start the same downloader component again.
        assertEquals(service, shadowOf(app).getNextStartedService().getComponent());
    }

    @Test
    public void vibratesAWaveformAndRefusesBadInput() {
        StaticLibLoader activity = TestApp.launch();
        CDHapticsGlue haptics = new CDHapticsGlue();
        haptics.onCreate(activity);
        // The default vibrator from VibratorManager, whose shadow records the pattern that was
        // played.
        Vibrator vibrator = activity.getSystemService(VibratorManager.class).getDefaultVibrator();

        assertTrue(haptics.supportsVibration());
        // Four segments: the timings become the played pattern as longs, and the amplitudes go
        // with them.
        assertTrue(haptics.vibrateDevice(4, new int[]{0, 100, 50, 200}, new int[]{0, 255, 0, 128}));
        assertTrue(shadowOf(vibrator).isVibrating());
        assertArrayEquals(new long[]{0, 100, 50, 200}, shadowOf(vibrator).getPattern());
        // A repeat index of -1 means the waveform plays once.
        assertEquals(-1, shadowOf(vibrator).getRepeat());

        // A count of zero is refused, and so are null timings on the next line.
        assertFalse(haptics.vibrateDevice(0, new int[]{100}, new int[]{255}));
        assertFalse(haptics.vibrateDevice(1, null, new int[]{255}));
        // Without a vibrator, supportsVibration and vibrateDevice both return false.
        shadowOf(vibrator).setHasVibrator(false);
        assertFalse(haptics.supportsVibration());
        assertFalse(haptics.vibrateDevice(1, new int[]{100}, new int[]{255}));
    }
}
