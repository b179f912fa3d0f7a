package unnamed;

import android.view.Window;

import androidx.core.view.WindowCompat;

/** Stand-in for an obfuscated androidx window helper: the real WindowCompat. */
public final class WindowDecorHelper {
    private WindowDecorHelper() {
    }

    public static void setDecorFitsSystemWindows(Window window, boolean decorFitsSystemWindows) {
        WindowCompat.setDecorFitsSystemWindows(window, decorFitsSystemWindows);
    }
}
