package unnamed;

import android.view.Window;

/** Stand-in for an obfuscated androidx insets controller; see InsetsController. */
public class InsetsControllerLegacy extends InsetsController {
    public InsetsControllerLegacy(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }
}
