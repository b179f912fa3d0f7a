package androidx.core.view;

import android.view.Window;

import unnamed.DecorViewWrapper;
import unnamed.InsetsController;

/** Stand-in for an obfuscated androidx insets controller (API 30-34); see InsetsController. */
public class f extends InsetsController {
    public f(Window window, DecorViewWrapper decor) {
        super(window, decor);
    }
}
