package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.assetpacks.a;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;

/**
 * Stand-in for the Play Store's asset delivery service, which cannot be reached here. It serves
 * packs from a local source folder, <files>/assetpack_store/<pack>/: a fetch copies the pack into
 * the manager's storage on the manager's executor and sends its states (1 pending, 2 downloading,
 * 3 transferring, 4 completed, 5 failed, 7 waiting for Wi-Fi, 8 not installed). On a
 * metered network a pack above mobileDataLimit waits for the user's answer to a.b(activity);
 * a declined download stays waiting for Wi-Fi, as in the library. An answer covers the packs of one
 * fetch request.
 */
public class PackService {
    /** Packs larger than this ask before they download over a metered network; a test may lower it. */
    public static long mobileDataLimit = 150L * 1024 * 1024;

    static final int PACK_UNAVAILABLE = -2, INSUFFICIENT_STORAGE = -10, INTERNAL_ERROR = -100;

    private final a manager;
    private final File source;

    public PackService(a manager) {
        this.manager = manager;
        source = new File(manager.context.getFilesDir(), "assetpack_store");
    }

    public Task<PackStates> requestPackStates(List<String> packs, PackManagerCallback callback, Map versions) {
        Bundle answer = new Bundle();
        for (String pack : packs) {
            File from = new File(source, pack);
            if (installed(pack, versions)) {
                long size = PackStorage.size(manager.a.directory(pack));
                PackStates.put(answer, pack, 4, 0, size, size);
            } else if (from.isDirectory()) {
                PackStates.put(answer, pack, 8, 0, 0, PackStorage.size(from));
            } else {
                return Tasks.forException(new IOException("Asset pack unavailable (" + PACK_UNAVAILABLE + "): " + pack));
            }
        }
        return Tasks.forResult(callback.apply(answer));
    }

    public void requestFetch(List<String> packs, Map versions) {
        ConnectivityManager network = (ConnectivityManager) manager.context.getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean metered = network.isActiveNetworkMetered();
        List<String> list = new ArrayList<>(packs);
        ((Executor) manager.k.a()).execute(() -> {
            for (String pack : list) fetch(pack, versions, metered);
            manager.forgetMobileDataAnswer();
        });
    }

    private boolean installed(String pack, Map versions) {
        return Long.valueOf(manager.a.version).equals(versions.get(pack)) && manager.a.directory(pack).isDirectory();
    }

    private void fetch(String pack, Map versions, boolean metered) {
        File target = manager.a.directory(pack);
        if (installed(pack, versions)) {
            long size = PackStorage.size(target);
            send(pack, 4, 0, size, size);
            return;
        }
        File from = new File(source, pack);
        if (!from.isDirectory()) {
            send(pack, 5, PACK_UNAVAILABLE, 0, 0);
            return;
        }
        long total = PackStorage.size(from);
        send(pack, 1, 0, 0, total);
        if (metered && total > mobileDataLimit
                && !manager.mobileDataAllowed(PackStates.put(new Bundle(), pack, 7, 0, 0, total))) {
            return;
        }
        if (manager.context.getFilesDir().getUsableSpace() < total) {
            send(pack, 5, INSUFFICIENT_STORAGE, 0, total);
            return;
        }
        File temp = new File(target.getParentFile(), target.getName() + ".download");
        try {
            PackStorage.delete(temp);
            copy(pack, from, temp, new long[]{0, total});
            send(pack, 3, 0, total, total);
            PackStorage.delete(target);
            if (!temp.renameTo(target)) throw new IOException("Cannot move " + temp + " to " + target);
            send(pack, 4, 0, total, total);
        } catch (IOException e) {
            PackStorage.delete(temp);
            send(pack, 5, INTERNAL_ERROR, 0, total);
        }
    }

    /** Copies a file or folder in chunks, sending the bytes done (progress[0]) of the total (progress[1]) after each. */
    private void copy(String pack, File from, File to, long[] progress) throws IOException {
        if (from.isDirectory()) {
            if (!to.mkdirs() && !to.isDirectory()) throw new IOException("Cannot create " + to);
            for (File child : PackStorage.list(from)) copy(pack, child, new File(to, child.getName()), progress);
            return;
        }
        byte[] buffer = new byte[64 * 1024];
        try (InputStream in = new FileInputStream(from); OutputStream out = new FileOutputStream(to)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
                progress[0] += n;
                send(pack, 2, 0, progress[0], progress[1]);
            }
        }
    }

    private void send(String pack, int status, int errorCode, long downloaded, long total) {
        manager.send(PackStates.put(new Bundle(), pack, status, errorCode, downloaded, total));
    }
}
