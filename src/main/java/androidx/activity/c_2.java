/*
 * Wraps an activity as a returning action that tells the activity it is fully drawn and always
 * returns null.
 */
package androidx.activity;

import function.ReturningAction;

public final class c_2 implements ReturningAction {

  public final ComponentActivity b;

  public c_2(ComponentActivity activity) {
    this.b = activity;
  }

  @Override
  public final Object invoke() {
    this.b.reportFullyDrawn();
    return null;
  }
}
