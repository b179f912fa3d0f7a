package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

/** Stand-in for Play Core's obfuscated runnable that runs a review request on the connection. */
public class ReviewRequestRunnable implements Runnable {
    private final ReviewRequestCall call;

    public ReviewRequestRunnable(ServiceConnectionManager connection, TaskCompletionSource<ReviewInfo> source,
            TaskCompletionSource<ReviewInfo> failureSource, ReviewRequestCall call) {
        this.call = call;
    }

    @Override
    public void run() {
        call.run();
    }
}
