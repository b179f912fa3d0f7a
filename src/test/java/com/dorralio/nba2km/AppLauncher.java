/*
 * This builds StaticLibLoader with a MAIN/LAUNCHER intent and prints to standard output, asserting
 * nothing. It prints every message logged under CDAndroidNativeCalls, the content view and its
 * size, any showing dialog, and the title, finishing flag and theme entry name.
 */
package com.dorralio.nba2km;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start command: launches StaticLibLoader as Android launches a MAIN/LAUNCHER
 * activity and prints what the engine received and what is on screen. Not part of the test run
 * (surefire picks it only with -Dtest=AppLauncher).
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.dorralio.nba2km", StaticLibLoader.class.getName());
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // engine calls of a full launch are logged before anything is printed.
        StaticLibLoader activity = Robolectric.buildActivity(StaticLibLoader.class, intent).setup().get();

        System.out.println("== The engine received:");
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CDAndroidNativeCalls")) {
            System.out.println("  " + item.msg);
        }
        System.out.println("== On screen:");
        View content = activity.getCurrentView();
        System.out.println("  content view: " + (content == null ? "none" : content.getClass().getName()
                + " " + content.getWidth() + "x" + content.getHeight()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog that exists but is no longer showing is printed as "none".
        System.out.println("  dialog: " + (dialog == null || !dialog.isShowing() ? "none" : dialog));
        System.out.println("  title: " + activity.getTitle() + ", finishing: " + activity.isFinishing()
                + ", theme: " + activity.getResources().getResourceEntryName(Shadows.shadowOf(activity).callGetThemeResId()));
    }
}
