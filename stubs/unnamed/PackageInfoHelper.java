package unnamed;

import android.content.pm.PackageInfo;
import android.content.pm.SigningInfo;

/** Stand-in for androidx's obfuscated PackageInfo accessor. */
public final class PackageInfoHelper {
    private PackageInfoHelper() {
    }

    public static SigningInfo getSigningInfo(PackageInfo packageInfo) {
        return packageInfo.signingInfo;
    }
}
