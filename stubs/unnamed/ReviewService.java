package unnamed;

import android.content.Context;

/**
 * Stand-in for Play Core's obfuscated review service client. No store app answers the review
 * service on this host, so there is never a connection.
 */
public class ReviewService {
    public static PlayCoreLogger logger = new PlayCoreLogger("ReviewService");

    public final String packageName;
    public final ServiceConnectionManager connection = null;

    public ReviewService(Context context) {
        packageName = context.getPackageName();
    }
}
