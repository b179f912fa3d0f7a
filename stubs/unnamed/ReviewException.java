package unnamed;

import com.google.android.gms.common.api.Status;

/** Stand-in for Play Core's obfuscated review exception: carries the failure's status. */
public class ReviewException extends Exception {
    public final Status status;

    public ReviewException(Status status) {
        super(status.getStatusMessage());
        this.status = status;
    }
}
