package unnamed;

import com.google.android.play.core.assetpacks.a;

import java.io.File;

/**
 * Stand-in for Play Asset Delivery's obfuscated manager tasks: 0 sends the state updates that
 * came before any listener, 1 deletes the packs' older versions.
 */
public class PackManagerRunnable implements Runnable {
    private final a manager;
    private final int kind;

    public PackManagerRunnable(a manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    @Override
    public void run() {
        if (kind == 0) {
            manager.sendEarlyUpdates();
            return;
        }
        for (File pack : PackStorage.list(manager.a.root)) {
            for (File dir : PackStorage.list(pack)) {
                try {
                    if (Long.parseLong(dir.getName()) < manager.a.version) PackStorage.delete(dir);
                } catch (NumberFormatException e) {
                    // a download in progress
                }
            }
        }
    }
}
