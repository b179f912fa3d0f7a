/*
 * Callable that runs one of two static DefaultHeartBeatController operations on the stored
 * controller, chosen by kind.
 */
package unnamed;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.util.concurrent.Callable;

public final class HeartBeatTask implements Callable {
    public final int kind;
    public final DefaultHeartBeatController controller;
    public HeartBeatTask(DefaultHeartBeatController controller, int kind) {
        this.kind = kind;
        this.controller = controller;
    }
    @Override // java.util.concurrent.Callable
    public final Object call() {
        // Kind 0 calls a; every other value, including negatives, calls d.
        switch (this.kind) {
            case 0:
                return DefaultHeartBeatController.a(this.controller);
            default:
                return DefaultHeartBeatController.d(this.controller);
        }
    }
}
