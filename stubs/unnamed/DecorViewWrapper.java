package unnamed;

import android.view.View;

/** Stand-in for an obfuscated androidx holder of the window's decor view. */
public class DecorViewWrapper {
    public final View view;

    public DecorViewWrapper(View view) {
        this.view = view;
    }
}
