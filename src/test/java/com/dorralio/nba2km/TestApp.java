package com.dorralio.nba2km;

import android.content.Intent;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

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
    static StaticLibLoader launch(Intent intent) {
        try {
            Field sentinel = LifeCycleEvents.class.getDeclaredField("OnCreateDummyObject");
            sentinel.setAccessible(true);
            sentinel.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(StaticLibLoader.class, intent).setup().get();
    }

    static StaticLibLoader launch() {
        return launch(launchIntent());
    }

    static List<String> engineCalls() {
        List<String> calls = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CDAndroidNativeCalls")) calls.add(item.msg);
        return calls;
    }
}
