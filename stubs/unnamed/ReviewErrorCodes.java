package unnamed;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Play Core's obfuscated table of review error codes, their messages and names. */
public final class ReviewErrorCodes {
    public static final Map messages = new HashMap();
    public static final Map names = new HashMap();

    static {
        put(0, "NO_ERROR", "");
        put(-1, "PLAY_STORE_NOT_FOUND", "The Play Store app is either not installed or not the official version.");
        put(-2, "INVALID_REQUEST", "Call first requestReviewFlow to get the ReviewInfo.");
        put(-100, "INTERNAL_ERROR", "Retry with an exponential backoff. Consider filing a bug if fails consistently.");
    }

    private ReviewErrorCodes() {
    }

    private static void put(int code, String name, String message) {
        names.put(code, name);
        messages.put(code, message);
    }
}
