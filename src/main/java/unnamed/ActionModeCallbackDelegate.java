/*
 * Hooks that report when a support action mode starts or finishes, and that create one from a
 * callback.
 */
package unnamed;

public interface ActionModeCallbackDelegate {
    void onSupportActionModeFinished(SupportActionMode mode);

    void onSupportActionModeStarted(SupportActionMode mode);

    SupportActionMode onWindowStartingSupportActionMode(SupportActionModeCallback callback);
}
