package unnamed;

import com.google.android.play.core.assetpacks.AssetPackState;

/** Stand-in for Play Asset Delivery's obfuscated pack state: status 1 pending ... 8 not installed, as in the library. */
public class PackStateSnapshot extends AssetPackState {
    public final String name;
    public final int status;
    public final int errorCode;
    public final long bytesDownloaded;
    public final long totalBytesToDownload;

    PackStateSnapshot(String name, int status, int errorCode, long bytesDownloaded, long totalBytesToDownload) {
        this.name = name;
        this.status = status;
        this.errorCode = errorCode;
        this.bytesDownloaded = bytesDownloaded;
        this.totalBytesToDownload = totalBytesToDownload;
    }
}
