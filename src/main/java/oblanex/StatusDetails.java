/*
 * Adds three values to BaseStatus's session id and pack: status is stored as errorCode, progress
 * as path, and total as timestamp.
 */
package oblanex;

public final class StatusDetails extends BaseStatus {
    public final int errorCode;
    public final long timestamp;
    public final String path;

    public StatusDetails(int sessionId, String pack, int status, String progress, long total) {
        super(sessionId, pack);
        this.errorCode = status;
        this.timestamp = total;
        this.path = progress;
    }
}
