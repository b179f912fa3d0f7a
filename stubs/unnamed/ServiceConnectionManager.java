package unnamed;

import android.os.Handler;

import com.google.android.play.core.review.ReviewInfo;

/** Stand-in for Play Core's obfuscated store service connection: its handler and its answer. */
public class ServiceConnectionManager {
    private final Handler handler;
    final ReviewInfo reviewInfo;

    public ServiceConnectionManager(Handler handler, ReviewInfo reviewInfo) {
        this.handler = handler;
        this.reviewInfo = reviewInfo;
    }

    public Handler getHandler() {
        return handler;
    }
}
