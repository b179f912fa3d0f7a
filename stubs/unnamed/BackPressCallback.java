package unnamed;

import androidx.activity.OnBackPressedCallback;

/** Stand-in for an obfuscated androidx back-press callback: the real OnBackPressedCallback. */
public abstract class BackPressCallback extends OnBackPressedCallback {
    public BackPressCallback(boolean enabled) {
        super(enabled);
    }
}
