package unnamed;

import android.os.Bundle;

import com.google.android.play.core.assetpacks.a;

/** Stand-in for Play Asset Delivery's obfuscated manager callback: turns the service's answer into PackStates. */
public class PackManagerCallback {
    final a manager;
    final int kind;

    public PackManagerCallback(a manager, int kind) {
        this.manager = manager;
        this.kind = kind;
    }

    PackStates apply(Bundle answer) {
        return PackStates.fromBundle(answer, manager.e, manager.g, new PackStateCallback(kind));
    }
}
