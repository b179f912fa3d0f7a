package unnamed;

import android.os.Handler;
import android.os.Looper;

/** Stand-in for Play Core's obfuscated store service connection: the handler its requests run on. */
public class ServiceConnectionManager {
    private final Handler handler = new Handler(Looper.getMainLooper());

    public Handler getHandler() {
        return handler;
    }
}
