package unnamed;

import android.content.Context;

import androidx.core.content.PermissionChecker;

/** Stand-in for an obfuscated androidx permission check: the real PermissionChecker. */
public final class PermissionState {
    private PermissionState() {
    }

    public static int check(Context context, String permission) {
        return PermissionChecker.checkSelfPermission(context, permission);
    }
}
