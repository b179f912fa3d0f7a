package oblanex;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.AssetPackException;

import java.util.ArrayList;

import playcore.ServiceCallbackStub;
import playcore.ServiceConnectionManager;

/**
 * Base for service callbacks. Every handler here first releases the task from the connection it
 * was issued on. The defaults only log and never complete the task, so a subclass that needs a
 * result must override.
 */
public abstract class AssetPackServiceCallback extends ServiceCallbackStub {

	public final AssetPackServiceClient owner;
	public final TaskCompletionSource completionSource;

	public AssetPackServiceCallback(AssetPackServiceClient owner, TaskCompletionSource completionSource) {
		this.owner = owner;
		this.completionSource = completionSource;
	}

	@Override
	public void onError2(Bundle b1) {
		ServiceConnectionManager connection = owner.serviceConnection;
		TaskCompletionSource taskCompletionSource = completionSource;
		// The task is released before it is failed. trySetException does nothing if the task is
		// already complete, so a late error cannot throw here.
		connection.releaseTask(taskCompletionSource);
		int i = b1.getInt("error_code");
		AssetPackServiceClient.logger.e("onError(%d)", new Object[] { Integer.valueOf(i) });
		taskCompletionSource.trySetException(new AssetPackException(i));
	}

	@Override
	public void onGetChunkFileDescriptor(Bundle b1, Bundle b2) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onGetChunkFileDescriptor");
	}

	@Override
	public void onGetSessionStates(ArrayList list) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onGetSessionStates");
	}

	@Override
	public void onKeepAlive2(Bundle b1, Bundle b2) {
		// Keep-alive calls use keepAliveConnection, so the task is released there and not on
		// serviceConnection.
		owner.keepAliveConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onKeepAlive(%b)", new Object[] { b1.getBoolean("keep_alive") });
	}

	@Override
	public void onRequestDownloadInfo2(Bundle b1, Bundle b2) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onRequestDownloadInfo()");
	}

	@Override
	public void onStartDownload2(int i, Bundle b1) {
		owner.serviceConnection.releaseTask(completionSource);
		AssetPackServiceClient.logger.g("onStartDownload(%d)", new Object[] { Integer.valueOf(i) });
	}
}
