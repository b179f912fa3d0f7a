/*
 * Defers a runnable until the activity's next drawn frame. execute() stores the runnable and
 * forces a redraw. onDraw() runs it once, then removes this draw listener when the fully-drawn
 * reporter's flag is set, or when nothing is pending and ten seconds have passed. The removal is
 * posted to run(), which unregisters the listener; d records whether the listener is registered.
 */
package androidx.activity;

import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewTreeObserver;

public final class k_2 implements j_2, ViewTreeObserver.OnDrawListener, Runnable {

  public final ComponentActivity e;
  public final long b;
  public Runnable c;
  public boolean d;

  public k_2(ComponentActivity componentActivity) {
    e = componentActivity;
    // stop waiting for draws ten seconds after creation
    b = SystemClock.uptimeMillis() + 10000;
    d = false;
  }

  public final void a(View view) {
    if (!d) {
      d = true;
      view.getViewTreeObserver().addOnDrawListener(this);
    }
  }

  @Override
  public final void execute(Runnable runnable) {
    c = runnable;
    View decorView = e.getWindow().getDecorView();
    if (d) {
      // invalidate is only allowed on the UI thread, so other threads use postInvalidate.
      if (Looper.myLooper() == Looper.getMainLooper()) {
        decorView.invalidate();
      } else {
        decorView.postInvalidate();
      }
    } else {
      decorView.postOnAnimation(new b_2(this, 1));
    }
  }

  @Override
  public final void onDraw() {
    Runnable runnable = c;
    if (runnable != null) {
      runnable.run();
      c = null;
      FullyDrawnReporter fullyDrawnReporter = this.e.mFullyDrawnReporter;
      boolean reported;
      synchronized (fullyDrawnReporter.b) {
        reported = fullyDrawnReporter.c;
      }
      if (reported) {
        d = false;
        // The listener is removed from a posted run() rather than here, because an OnDrawListener
        // cannot be removed while the draw is being dispatched.
        e.getWindow().getDecorView().post(this);
      }
    } else if (SystemClock.uptimeMillis() > b) {
      d = false;
      e.getWindow().getDecorView().post(this);
    }
  }

  @Override
  public final void run() {
    e.getWindow().getDecorView().getViewTreeObserver().removeOnDrawListener(this);
  }
}
