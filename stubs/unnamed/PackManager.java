package unnamed;

/** Stand-in for Play Asset Delivery's obfuscated pack manager type; com.google.android.play.core.assetpacks.a is the one. */
public interface PackManager {
}
