package unnamed;

/** Stand-in for an obfuscated library helper that joins log text. */
public final class LogHelper {
    private LogHelper() {
    }

    public static String join(String... parts) {
        StringBuilder text = new StringBuilder();
        for (String part : parts) text.append(part);
        return text.toString();
    }
}
