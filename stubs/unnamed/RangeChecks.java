package unnamed;

/** Stand-in for an obfuscated range check of a text helper. */
public final class RangeChecks {
    private RangeChecks() {
    }

    public static void outOfRange(int start, int end, String separator) {
        throw new IndexOutOfBoundsException(start + separator + end);
    }
}
