package unnamed;

import android.view.Window;

/** Stand-in for an obfuscated androidx insets controller; see InsetsController. */
public class InsetsControllerApi35 extends InsetsController {
    public InsetsControllerApi35(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }
}
