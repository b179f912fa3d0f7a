/*
 * Supplies saved state for one of several owners chosen by the kind code: 0 saves a
 * ComponentActivity, 1 delegates to b0_2.e, and every other kind calls P on a w0_2.
 */
package androidx.activity;

import android.os.Bundle;

import androidx.fragment.app.b0_2;
import androidx.fragment.app.w0_2;

import state.StateProvider;

public final class d_2 implements StateProvider {
  public final int a;
  public final Object b;

  public d_2(Object value, int kind) {
    a = kind;
    b = value;
  }

  @Override
  public final Bundle saveState() {
    int kind = this.a;
    Object value = this.b;
    switch (kind) {
      case 0:
        return ComponentActivity.a((ComponentActivity) value);
      case 1:
        return b0_2.e((b0_2) value);
      // Any kind other than 0 or 1, such as 2 or -1, lands here, so value must then be a w0_2.
      default:
        return ((w0_2) value).P();
    }
  }
}
