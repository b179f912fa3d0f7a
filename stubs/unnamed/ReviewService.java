package unnamed;

import android.content.Context;

/**
 * Stand-in for Play Core's obfuscated review service client. No store app answers the review
 * service on this host, so connection is null unless a test's own call installed one.
 */
public class ReviewService {
    public static PlayCoreLogger logger = new PlayCoreLogger("ReviewService");
    private static ServiceConnectionManager installed;

    public final String packageName;
    public final ServiceConnectionManager connection;

    public ReviewService(Context context) {
        packageName = context.getPackageName();
        connection = installed;
    }

    /** For a test's own use: the store connection that the next services get, or null. */
    public static void install(ServiceConnectionManager connection) {
        installed = connection;
    }
}
