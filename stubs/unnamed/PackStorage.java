package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.pm.PackageInfoCompat;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

/**
 * Stand-in for Play Asset Delivery's obfuscated pack storage. Installed packs live under
 * <files>/assetpacks/<pack>/<version>/, with the pack's assets in assets/; the version is the
 * app's versionCode.
 */
public class PackStorage {
    final File root;
    final long version;

    public PackStorage(Context context) {
        root = new File(context.getFilesDir(), "assetpacks");
        try {
            version = PackageInfoCompat.getLongVersionCode(
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0));
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The newest installed version of each pack. */
    public HashMap<String, Long> getPackVersions() {
        HashMap<String, Long> versions = new HashMap<>();
        for (File pack : list(root)) {
            for (File dir : list(pack)) {
                try {
                    versions.merge(pack.getName(), Long.parseLong(dir.getName()), Math::max);
                } catch (NumberFormatException e) {
                    // a download in progress, not a version
                }
            }
        }
        return versions;
    }

    public File findPackDirectory(String pack) throws IOException {
        File dir = directory(pack);
        return dir.isDirectory() ? dir : null;
    }

    public PackLocation getPackLocation(String pack) throws IOException {
        File dir = findPackDirectory(pack);
        return dir == null ? null : new PackLocation(new File(dir, "assets").getPath());
    }

    File directory(String pack) {
        return new File(new File(root, pack), String.valueOf(version));
    }

    static File[] list(File dir) {
        File[] files = dir.listFiles();
        return files == null ? new File[0] : files;
    }

    static long size(File file) {
        if (!file.isDirectory()) return file.length();
        long size = 0;
        for (File child : list(file)) size += size(child);
        return size;
    }

    static void delete(File file) {
        for (File child : list(file)) delete(child);
        file.delete();
    }
}
