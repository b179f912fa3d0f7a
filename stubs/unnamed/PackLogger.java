package unnamed;

import android.util.Log;

/** Stand-in for Play Asset Delivery's obfuscated logger: Play Core's logger with debug and error. */
public class PackLogger extends PlayCoreLogger {
    public PackLogger(String tag) {
        super(tag);
    }

    public void debug(String message) {
        Log.d("PlayCore", format(tag, message, new Object[0]));
    }

    public void error(String message) {
        Log.e("PlayCore", format(tag, message, new Object[0]));
    }
}
