package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

/** Stand-in for an obfuscated androidx executor that posts to a handler. */
public class HandlerExecutor implements Executor {
    private final Handler handler;

    public HandlerExecutor(Handler handler, int kind) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
