package unnamed;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.review.ReviewInfo;

/** Stand-in for Play Core's obfuscated review request: asks the installed connection for a ReviewInfo. */
public class ReviewRequestCall {
    final ReviewService service;
    final TaskCompletionSource<ReviewInfo> source;
    final TaskCompletionSource<ReviewInfo> failureSource;

    public ReviewRequestCall(ReviewService service, TaskCompletionSource<ReviewInfo> source,
            TaskCompletionSource<ReviewInfo> failureSource) {
        this.service = service;
        this.source = source;
        this.failureSource = failureSource;
    }

    void run(ServiceConnectionManager connection) {
        if (connection.reviewInfo != null) {
            source.trySetResult(connection.reviewInfo);
        } else {
            failureSource.trySetException(new ReviewException(
                    new com.google.android.gms.common.api.Status(-100, "Review Error(-100)", null, null)));
        }
    }
}
