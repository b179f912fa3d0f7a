/*
 * Chunk file-descriptor callback whose kind decides whether it completes the task: kind 1 finishes
 * the connection and then returns the bundle's descriptor as the task result, while any other kind
 * only finishes and logs.
 */
package oblanex;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkCallback extends AssetModuleCallback {
    public final int kind;

    public ChunkCallback(AssetPackServiceClient owner, TaskCompletionSource completionSource, int kind) {
        super(owner, completionSource);
        this.kind = kind;
    }

    @Override
    public final void onGetChunkFileDescriptor(Bundle bundle, Bundle sessionInfo) {
        switch (kind) {
            default:
                super.onGetChunkFileDescriptor(bundle, sessionInfo);
                return;
            case 1:
                // The super call runs first, so the connection is finished before the result is
                // set.
                super.onGetChunkFileDescriptor(bundle, sessionInfo);
                // getParcelable returns null when the key is absent, in which case the task
                // completes with null.
                ParcelFileDescriptor fd = (ParcelFileDescriptor) bundle.getParcelable("chunk_file_descriptor");
                completionSource.trySetResult(fd);
                return;
        }
    }
}
