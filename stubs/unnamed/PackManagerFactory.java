package unnamed;

import android.content.Context;

/** Stand-in for Play Asset Delivery's obfuscated manager factory: one local pack manager per application. */
public final class PackManagerFactory {
    private static com.google.android.play.core.assetpacks.a instance;

    private PackManagerFactory() {
    }

    public static synchronized PackManager getInstance(Context context) {
        if (instance == null || instance.context != context) {
            instance = new com.google.android.play.core.assetpacks.a(context);
        }
        return instance;
    }
}
