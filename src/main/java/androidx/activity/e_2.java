/*
 * Runs a hook when a context becomes available, chosen by the kind code: 0 calls
 * ComponentActivity.b on the activity, and any other kind calls b0_2.d on it.
 */
package androidx.activity;

import android.content.Context;

import androidx.fragment.app.b0_2;

import context.ContextAvailableListener;

public final class e_2 implements ContextAvailableListener {
  public final int a;
  public final ComponentActivity b;

  public e_2(ComponentActivity componentActivity, int kind) {
    a = kind;
    b = componentActivity;
  }

  @Override
  public final void onContextAvailable(Context context) {
    int kind = this.a;
    ComponentActivity componentActivity = this.b;
    switch (kind) {
      case 0:
        ComponentActivity.b(componentActivity);
        return;
      default:
        // This cast succeeds only when the stored activity really is a b0_2; otherwise it throws
        // ClassCastException.
        b0_2.d((b0_2) componentActivity);
        return;
    }
  }
}
