/*
 * These tests drive the asset delivery glue through assetPackInit and repeated assetPackTick
 * calls. Installed packs are files under "assetpacks" in the app's files directory, and fetchable
 * ones are files under "assetpack_store". In these tests a tick reads 1 while fetching, 2 when
 * done and 3 on failure, and a failure also sets getErrorNumber. Fetches finish off the test
 * thread, so await keeps ticking and idling the main looper until the value changes.
 */
package com.dorralio.nba2km;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import unnamed.PackService;

/** Jobs P1-P3: asset packs found, fetched from the local source with progress, and the mobile-data confirmation. */
@RunWith(RobolectricTestRunner.class)
public class AssetPacksTest {
    private StaticLibLoader activity;

    @Before
    public void launch() {
        activity = TestApp.launch();
    }

    @After
    public void restoreLimit() {
        // mobileDataLimit is static, so a lowered limit would leak into later tests. 150L * 1024 *
        // 1024 is 157,286,400 bytes, computed as a long.
        PackService.mobileDataLimit = 150L * 1024 * 1024;
    }

    private CDGooglePlayAssetDeliveryGlue glue(int numPacks, int noFetch, int background) {
        CDGooglePlayAssetDeliveryGlue glue = new CDGooglePlayAssetDeliveryGlue();
        glue.onCreate(activity, null);
        // The three ints are the pack count, a no-fetch flag and a background flag. Idling
        // afterwards lets work posted by init run before the test ticks.
        glue.assetPackInit(numPacks, noFetch, background);
        shadowOf(Looper.getMainLooper()).idle();
        return glue;
    }

    private File file(String path, int size) throws IOException {
        File file = new File(activity.getFilesDir(), path);
        file.getParentFile().mkdirs();
        // This writes size zero bytes after creating the parent directories, so each test sets the
        // archive size itself, for example 300 * 1024 = 307,200 bytes.
        Files.write(file.toPath(), new byte[size]);
        return file;
    }

    private static String archive(String pack, String name) {
        // For example, archive("asset_pack_ff0", "AndroidDataFF0") gives
        // "asset_pack_ff0/6000099/cddata/AndroidDataFF0.car.png".
        return pack + "/6000099/cddata/" + name + ".car.png";
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // The wait fails after 20 seconds. Idling on each pass lets results posted to the main
        // looper be delivered.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static boolean glueLogged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CDGooglePlayAssetDeliveryGlue")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }

    @Test
    public void installedPacksAreFoundWithTheirPaths() throws IOException {
        File fg = file("assetpacks/" + archive("asset_pack_ff0", "AndroidDataFF0"), 10);
        File bg = file("assetpacks/" + archive("asset_pack_bg_ff0", "AndroidDataBGFF0"), 10);

        CDGooglePlayAssetDeliveryGlue glue = glue(1, 0, 0);
        // Tick 2 comes at once. With a pack count of 1, the path list holds only the foreground
        // archive.
        assertEquals(2, glue.assetPackTick());
        assertEquals(fg.getPath(), glue.getAssetPackPaths());
        assertTrue(TestApp.engineCalls().contains("deliverString(82, \"RequiredPAD assetPackTick All assets are present No Fetch required\")"));

        // background mode hands the archive to the engine and ticks by itself after each answer
        glue = glue(2, 1, 1);
        // Channel 85 receives the path of the background archive.
        assertTrue(TestApp.engineCalls().contains("deliverString(85, \"" + bg.getPath() + "\")"));
        assertTrue(glueLogged("honoring NoFetch flag"));

        // with no fetching a missing pack fails; no packs at all are finished at once
        glue = glue(2, 1, 0);
        // A pack count of 2 with no-fetch set fails with 3. A count of 0 finishes with 2 and an
        // empty path list.
        assertEquals(3, glue.assetPackTick());
        glue = glue(0, 0, 0);
        assertEquals(2, glue.assetPackTick());
        assertEquals("", glue.getAssetPackPaths());
    }

    @Test
    public void missingPackIsFetchedWithProgress() throws Exception {
        file("assetpack_store/asset_pack_ff0/cddata/AndroidDataFF0.car.png", 300 * 1024);
        CDGooglePlayAssetDeliveryGlue glue = glue(1, 0, 0);
        // The pack exists only in the store, so no path is reported until the fetch completes.
        assertEquals("", glue.getAssetPackPaths());

        assertEquals(1, glue.assetPackTick());
        await(() -> glue.assetPackTick() != 1);
        assertEquals(2, glue.assetPackTick());
        // When the fetch is done, progress reads 100 and the copy has the store file's 307,200
        // bytes.
        assertEquals(100, glue.getAssetPackProgress());
        File archive = new File(activity.getFilesDir(), "assetpacks/" + archive("asset_pack_ff0", "AndroidDataFF0"));
        assertEquals(archive.getPath(), glue.getAssetPackPaths());
        assertEquals(300 * 1024, archive.length());
    }

    @Test
    public void packMissingFromTheSourceFailsTheFetch() throws Exception {
        CDGooglePlayAssetDeliveryGlue glue = glue(1, 0, 0);
        assertEquals(1, glue.assetPackTick());
        await(() -> glue.assetPackTick() != 1);
        assertEquals(3, glue.assetPackTick());
        // With no store file, the fetch fails with error number 4.
        assertEquals(4, glue.getErrorNumber());
    }

    private CDGooglePlayAssetDeliveryGlue waitForWifi() throws Exception {
        file("assetpack_store/asset_pack_ff0/cddata/AndroidDataFF0.car.png", 4096);
        // A 1024-byte limit, below the 4096-byte store file, on a connected mobile network makes
        // the fetch stop and ask. The tick stays at 1 while the dialog is up.
        PackService.mobileDataLimit = 1024;
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(network).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        shadowOf(network).setDefaultNetworkActive(true);
        CDGooglePlayAssetDeliveryGlue glue = glue(1, 0, 0);
        assertEquals(1, glue.assetPackTick());
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals(1, glue.assetPackTick());
        return glue;
    }

    @Test
    public void mobileDataDownloadAsksFirst() throws Exception {
        CDGooglePlayAssetDeliveryGlue glue = waitForWifi();
        // Accepting lets the fetch finish with tick 2.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> glue.assetPackTick() != 1);
        assertEquals(2, glue.assetPackTick());
        assertTrue(glueLogged("Confirmation dialog has been accepted"));
    }

    @Test
    public void declinedMobileDataFailsTheFetch() throws Exception {
        CDGooglePlayAssetDeliveryGlue glue = waitForWifi();
        AlertDialog question = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        question.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        await(() -> glue.assetPackTick() != 1);
        assertEquals(3, glue.assetPackTick());
        // Declining fails the fetch with tick 3 and error number 6.
        assertEquals(6, glue.getErrorNumber());
        assertTrue(glueLogged("Confirmation dialog has been denied"));

        // the answer covered that fetch alone: a new glue's fetch, as the engine makes on a retry, asks again
        CDGooglePlayAssetDeliveryGlue retry = glue(1, 0, 0);
        assertEquals(1, retry.assetPackTick());
        // This passes only once an AlertDialog other than the declined one has become the latest.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != question);
    }
}
