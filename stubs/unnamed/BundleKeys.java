package unnamed;

/** Stand-in for Play Asset Delivery's obfuscated helper that names a pack's entries in a state Bundle. */
public final class BundleKeys {
    private BundleKeys() {
    }

    public static String forPack(String key, String pack) {
        return key + ":" + pack;
    }
}
