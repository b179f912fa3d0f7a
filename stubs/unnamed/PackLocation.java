package unnamed;

/** Stand-in for Play Asset Delivery's obfuscated pack location: where an installed pack's assets are. */
public class PackLocation {
    /** An install-time pack: its assets are inside the APK and have no file path. */
    public static final PackLocation APK_ASSETS = new PackLocation(null);

    public final String assetsPath;

    PackLocation(String assetsPath) {
        this.assetsPath = assetsPath;
    }
}
