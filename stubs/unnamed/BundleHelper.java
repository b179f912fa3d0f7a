package unnamed;

import android.os.Bundle;

/** Stand-in for an obfuscated library helper that makes a one-entry Bundle. */
public final class BundleHelper {
    private BundleHelper() {
    }

    public static Bundle createBundle(String key, String value) {
        Bundle bundle = new Bundle();
        bundle.putString(key, value);
        return bundle;
    }
}
