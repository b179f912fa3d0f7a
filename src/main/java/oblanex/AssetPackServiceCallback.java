/*
 * Base callback for asset-pack service replies that belong to one pending task. Every handler
 * first passes the task's completion source to releaseTask on a connection of the owning client
 * and only then handles the reply. Keep-alive replies release on the keep-alive connection; all
 * the others release on the main service connection. Of the default handlers, only the error path
 * completes the task: it fails it with an AssetPackException that carries the reply's error code.
 * Subclasses override handlers to supply results.
 */
package oblanex;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.AssetPackException;

import java.util.ArrayList;

import playcore.ServiceCallbackStub;

public abstract class AssetPackServiceCallback extends ServiceCallbackStub {

	public final AssetPackServiceClient owner;
	public final TaskCompletionSource completionSource;

	public AssetPackServiceCallback(AssetPackServiceClient owner, TaskCompletionSource completionSource) {
		this.owner = owner;
		this.completionSource = completionSource;
	}

	@Override
	public void onError2(Bundle errorInfo) {
		owner.serviceConnection.releaseTask(completionSource);
		// Bundle.getInt yields 0 when the key is absent, so a reply without a code fails the task
		// with code 0.
		int errorCode = errorInfo.getInt("error_code");
		AssetPackServiceClient.logger.e("onError(%d)", new Object[] { Integer.valueOf(errorCode) });
		// trySetException leaves an already completed task unchanged instead of throwing.
		completionSource.trySetException(new AssetPackException(errorCode));
	}

	@Override
	public void onGetChunkFileDescriptor(Bundle bundle, Bundle sessionInfo) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onGetChunkFileDescriptor");
	}

	@Override
	public void onGetSessionStates(ArrayList list) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onGetSessionStates");
	}

	@Override
	public void onKeepAlive2(Bundle bundle, Bundle sessionInfo) {
		owner.keepAliveConnection.releaseTask(completionSource);
		// getBoolean gives false when the flag is missing.
		AssetPackServiceClient.logger.g("onKeepAlive(%b)", new Object[] { bundle.getBoolean("keep_alive") });
	}

	@Override
	public void onRequestDownloadInfo2(Bundle bundle, Bundle sessionInfo) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onRequestDownloadInfo()");
	}

	@Override
	public void onStartDownload2(int sessionId, Bundle sessionInfo) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onStartDownload(%d)", new Object[] { Integer.valueOf(sessionId) });
	}
}
