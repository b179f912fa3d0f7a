/*
 * Static helpers for newer platform APIs: they build package-query flag objects with no flags or
 * with MATCH_DEFAULT_ONLY, cast an object to OnBackInvokedCallback, and register back callbacks at
 * overlay or default priority.
 */
package androidx.activity;

import android.content.pm.PackageManager;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import ui.BackCallback;

public abstract class m_2 {

  public static PackageManager.PackageInfoFlags b() {
    return PackageManager.PackageInfoFlags.of(0);
  }

  public static PackageManager.ResolveInfoFlags d() {
    return PackageManager.ResolveInfoFlags.of(0);
  }

  public static OnBackInvokedCallback g(Object obj) {
    // There is no type check; an object that is not an OnBackInvokedCallback throws
    // ClassCastException.
    return (OnBackInvokedCallback) obj;
  }

  public static void n(
      OnBackInvokedDispatcher dispatcher, BackCallback backCallback) {
    // PRIORITY_OVERLAY ranks this callback above PRIORITY_DEFAULT, so it is invoked before
    // default-priority callbacks.
    dispatcher.registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_OVERLAY, backCallback);
  }

  public static PackageManager.ResolveInfoFlags o() {
    // Limits intent resolution to activities that declare CATEGORY_DEFAULT.
    return PackageManager.ResolveInfoFlags.of(PackageManager.MATCH_DEFAULT_ONLY);
  }

  public static void q(
      OnBackInvokedDispatcher dispatcher, OnBackInvokedCallback callback) {
    dispatcher.registerOnBackInvokedCallback(
        OnBackInvokedDispatcher.PRIORITY_DEFAULT, callback);
  }
}
