package unnamed;

import com.google.firebase.heartbeatinfo.DefaultHeartBeatController;

import java.util.concurrent.Callable;

/**
 * Kind 0 calls DefaultHeartBeatController.a and every other kind calls d, so an unexpected kind
 * never fails here.
 */
public final class HeartBeatTask implements Callable {
    public final int kind;
    public final DefaultHeartBeatController controller;
    public HeartBeatTask(DefaultHeartBeatController defaultHeartBeatController, int kind) {
        this.kind = kind;
        this.controller = defaultHeartBeatController;
    }
    @Override // java.util.concurrent.Callable
    public final Object call() {
        int taskKind = this.kind;
        DefaultHeartBeatController defaultHeartBeatController = this.controller;
        switch (taskKind) {
            case 0:
                return DefaultHeartBeatController.a(defaultHeartBeatController);
            default:
                return DefaultHeartBeatController.d(defaultHeartBeatController);
        }
    }
}
