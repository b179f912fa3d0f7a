package unnamed;

import android.util.Log;

import java.util.Locale;

/** Stand-in for Play Core's obfuscated logger: writes under tag "PlayCore". */
public class PlayCoreLogger {
    public final String tag;

    public PlayCoreLogger(String tag) {
        this.tag = tag;
    }

    public void info(String fmt, Object... args) {
        Log.i("PlayCore", format(tag, fmt, args));
    }

    public static String format(String tag, String fmt, Object[] args) {
        String text = args.length > 0 ? String.format(Locale.US, fmt, args) : fmt;
        return "UID: [" + android.os.Process.myUid() + "]  PID: [" + android.os.Process.myPid() + "] " + tag + " : " + text;
    }
}
