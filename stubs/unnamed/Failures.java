package unnamed;

/** Stand-in for Play Core's obfuscated failure helper: reached only when a split-install override is set. */
public final class Failures {
    private Failures() {
    }

    public static void fail() {
        throw new IllegalStateException("Split install override is not supported");
    }
}
