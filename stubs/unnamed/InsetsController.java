package unnamed;

import android.view.Window;

import androidx.core.view.WindowInsetsControllerCompat;

/**
 * Stand-in for the obfuscated base of androidx's window insets controllers; hands the work on to
 * the real WindowInsetsControllerCompat.
 */
public abstract class InsetsController {
    private final WindowInsetsControllerCompat controller;

    protected InsetsController(Window window, DecorViewWrapper decor) {
        controller = new WindowInsetsControllerCompat(window, decor.view);
    }

    public void hide(int types) {
        controller.hide(types);
    }

    public void enableSwipeToShowBars() {
        controller.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
    }
}
