/*
 * Callback whose kind decides whether a chunk-descriptor reply completes the task: only kind 1
 * sets the result; other kinds just release the task.
 */
package oblanex;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkFileDescriptorCallback extends AssetPackServiceCallback {

	public final int kind;

	public ChunkFileDescriptorCallback(AssetPackServiceClient client, TaskCompletionSource taskCompletionSource, int kind) {
		super(client, taskCompletionSource);
		this.kind = kind;
	}

	@Override
	public final void onGetChunkFileDescriptor(Bundle bundle, Bundle sessionInfo) {
		switch (kind) {
			default:
				super.onGetChunkFileDescriptor(bundle, sessionInfo);
				return;
			case 1:
				// The release runs first, before the result is set.
				super.onGetChunkFileDescriptor(bundle, sessionInfo);

				// getParcelable returns null for a missing key, so the task then succeeds with
				// null.
				ParcelFileDescriptor fd = (ParcelFileDescriptor) bundle.getParcelable("chunk_file_descriptor");
				completionSource.trySetResult(fd);
				return;
		}
	}
}
