package unnamed;

import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

/** Stand-in for Play Core's obfuscated review request. Without the Play Store it fails (-1). */
public class ReviewRequestCall {
    final TaskCompletionSource<ReviewInfo> failureSource;

    public ReviewRequestCall(ReviewService service, TaskCompletionSource<ReviewInfo> source,
            TaskCompletionSource<ReviewInfo> failureSource) {
        this.failureSource = failureSource;
    }

    void run() {
        failureSource.trySetException(new ReviewException(new Status(-1, "Review Error(-1)", null, null)));
    }
}
