package unnamed;

import android.content.Context;

/** Stand-in for Play Core's obfuscated source of the app's installed modules: the app's context and package. */
public class InstalledModules {
    public static final PackLogger LOGGER = new PackLogger("SplitInstallInfoProvider");

    public final Context context;
    public final String packageName;

    public InstalledModules(Context context) {
        this.context = context;
        packageName = context.getPackageName();
    }
}
