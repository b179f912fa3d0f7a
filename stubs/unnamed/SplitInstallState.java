package unnamed;

import java.util.concurrent.atomic.AtomicReference;

/** Stand-in for Play Core's obfuscated split-install override; nothing sets it here, so it stays null. */
public final class SplitInstallState {
    public static final AtomicReference<Object> INSTANCE = new AtomicReference<>();

    private SplitInstallState() {
    }
}
