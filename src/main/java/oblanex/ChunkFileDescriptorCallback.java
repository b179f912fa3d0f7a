package oblanex;

import android.os.Bundle;
import android.os.ParcelFileDescriptor;

import com.google.android.gms.tasks.TaskCompletionSource;

public final class ChunkFileDescriptorCallback extends AssetPackServiceCallback {

	public final int kind;

	public ChunkFileDescriptorCallback(AssetPackServiceClient client, TaskCompletionSource taskCompletionSource, int i) {
		super(client, taskCompletionSource);
		this.kind = i;
	}

	@Override
	public final void onGetChunkFileDescriptor(Bundle b1, Bundle b2) {
		int i = kind;
		TaskCompletionSource taskCompletionSource = completionSource;
		// Only kind 1 completes the task, with the descriptor. Every other kind only releases and
		// logs, which leaves the task pending.
		switch (i) {
			default:
				super.onGetChunkFileDescriptor(b1, b2);
				return;
			case 1:
				super.onGetChunkFileDescriptor(b1, b2);

				ParcelFileDescriptor pf = (ParcelFileDescriptor) b1.getParcelable("chunk_file_descriptor");
				taskCompletionSource.trySetResult(pf);
				return;
		}
	}
}
