/*
 * Launches StaticLibLoader through a Robolectric ActivityController with a launcher intent, and
 * reads what the engine received from the CDAndroidNativeCalls log tag. Every launch first clears
 * the static OnCreateDummyObject in LifeCycleEvents by reflection, so several tests can launch in
 * one JVM. ExitTrap turns a call to System.exit into a returned status by installing a
 * SecurityManager whose checkExit throws.
 */
package com.dorralio.nba2km;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Launches the app as Android does and reads what the engine stand-in received. */
final class TestApp {
    private TestApp() {
    }

    static Intent launchIntent() {
        return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
    }

    /** Launches StaticLibLoader (create, start, resume); a second launch in one JVM would exit, so the sentinel is reset. */
    static ActivityController<StaticLibLoader> launchController(Intent intent) {
        try {
            // Reflection is used because the field is not accessible. A renamed or missing field
            // fails as an AssertionError instead of a checked exception.
            Field sentinel = LifeCycleEvents.class.getDeclaredField("OnCreateDummyObject");
            sentinel.setAccessible(true);
            // A null target works because the field is static.
            sentinel.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // setup() runs create, start, postCreate, resume and visible in order.
        return Robolectric.buildActivity(StaticLibLoader.class, intent).setup();
    }

    static StaticLibLoader launch(Intent intent) {
        return launchController(intent).get();
    }

    static StaticLibLoader launch() {
        return launch(launchIntent());
    }

    /**
     * Copies only the messages, in the order they were logged, into a new list, so callers may
     * change or slice it.
     */
    static List<String> logs(String tag) {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) lines.add(item.msg);
        return lines;
    }

    static List<String> engineCalls() {
        return logs("CDAndroidNativeCalls");
    }

    /** The engine calls from index from on, once the main looper ran. */
    static List<String> engineCallsSince(int from) {
        ShadowLooper.idleMainLooper();
        List<String> calls = engineCalls();
        // subList is a view of the fresh list. If from is greater than the current size, it throws
        // IndexOutOfBoundsException.
        return calls.subList(from, calls.size());
    }

    /** Runs code that ends the process; returns the exit status instead of exiting. */
    static final class ExitTrap extends SecurityManager {
        static int run(Runnable code) {
            // The previous manager is kept so that finally can restore it whatever code.run
            // throws; exceptions other than Exited propagate.
            SecurityManager previous = System.getSecurityManager();
            System.setSecurityManager(new ExitTrap());
            try {
                code.run();
            } catch (Exited e) {
                return e.status;
            } finally {
                System.setSecurityManager(previous);
            }
            // Reached only when code returned normally without calling System.exit.
            throw new AssertionError("did not exit");
        }

        @Override
        public void checkPermission(java.security.Permission perm) {
        }

        @Override
        public void checkExit(int status) {
            // Throwing from checkExit stops System.exit before the JVM ends, and the status
            // travels up to run.
            throw new Exited(status);
        }

        /**
         * Extends SecurityException, which is unchecked, so it passes out of Runnable.run without
         * being declared.
         */
        static final class Exited extends SecurityException {
            final int status;

            Exited(int status) {
                this.status = status;
            }
        }
    }
}
