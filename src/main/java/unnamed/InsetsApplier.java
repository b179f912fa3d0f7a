/*
 * Adapts a platform insets callback to a CompatInsetsListener: it wraps the incoming insets as
 * WindowInsetsCompat, passes them to the listener and returns the listener's result as platform
 * insets. Below API 30 it also keeps the last insets seen and dispatches the update to the view
 * after the listener runs.
 */
package unnamed;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import androidx.core.view.WindowInsetsCompat;

public final class InsetsApplier implements View.OnApplyWindowInsetsListener {
    public final View targetView;
    public final CompatInsetsListener insetsListener;
    public WindowInsetsCompat lastInsets;

    public InsetsApplier(View view, CompatInsetsListener listener) {
        this.targetView = view;
        this.insetsListener = listener;
        this.lastInsets = null;
    }

    @Override
    public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
        WindowInsetsCompat currentInsets = WindowInsetsCompat.toWindowInsetsCompat(insets, view);
        int version = Build.VERSION.SDK_INT;
        CompatInsetsListener listener = this.insetsListener;

        // Below R, insets equal to the last ones still reach the listener, but lastInsets is not
        // updated and no dispatch follows.
        if (version < Build.VERSION_CODES.R) {
            androidx.core.view.b.a(insets, this.targetView);
            if (currentInsets.equals(this.lastInsets)) {
                return listener.onApplyWindowInsets(view, currentInsets).toWindowInsets();
            }
        }

        // Stored before the listener runs, so that a repeat delivery of the same insets below R
        // takes the short path above.
        this.lastInsets = currentInsets;
        WindowInsetsCompat appliedInsets = listener.onApplyWindowInsets(view, currentInsets);

        if (version >= Build.VERSION_CODES.R) {
            return appliedInsets.toWindowInsets();
        }

        // Reached only below R, after the listener has produced its result.
        InsetsDispatcher.dispatchInsetsUpdate(view);
        return appliedInsets.toWindowInsets();
    }
}
