/*
 * Base binder callback for the asset module service. Each callback passes its completion source to
 * finish on one of the owner's connections and then logs the call. Of the callbacks here, only
 * onError also completes the task, failing it with an AssetPackException built from the bundle's
 * error code. Any other result has to be set by a subclass, as ChunkCallback does.
 */
package oblanex;

import android.os.Bundle;

import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.play.core.assetpacks.AssetPackException;

import core.CallbackStub;

import java.util.ArrayList;

public abstract class AssetModuleCallback extends CallbackStub {

  public final AssetPackServiceClient owner;
  public final TaskCompletionSource completionSource;

  public AssetModuleCallback(AssetPackServiceClient owner, TaskCompletionSource completionSource) {
    // The descriptor string is the interface name the stub is registered under, and it must match
    // the one the service side uses.
    super("com.google.android.play.core.assetpacks.protocol.IAssetModuleServiceCallback", 0);
    this.owner = owner;
    this.completionSource = completionSource;
  }

  @Override
  public void onKeepAlive(Bundle bundle, Bundle sessionInfo) {
    // Keep-alive replies finish on serviceConnection, while every other callback here finishes on
    // taskConnection.
    owner.serviceConnection.finish(completionSource);
    AssetPackServiceClient.logger.debug(
        "onKeepAlive(%b)", bundle.getBoolean("keep_alive"));
  }

  @Override
  public void onStartDownload(int sessionId, Bundle sessionInfo) {
    owner.taskConnection.finish(completionSource);
    AssetPackServiceClient.logger.debug("onStartDownload(%d)", sessionId);
  }

  @Override
  public void onGetSessionStates(ArrayList sessionInfo) {
    owner.taskConnection.finish(completionSource);
    AssetPackServiceClient.logger.debug("onGetSessionStates");
  }

  @Override
  public void onError(Bundle errorInfo) {
    owner.taskConnection.finish(completionSource);
    // If the bundle has no error_code entry, getInt returns 0, so the exception carries code 0.
    int errorCode = errorInfo.getInt("error_code");
    AssetPackServiceClient.logger.warn("onError(%d)", (Object) errorCode);
    // trySetException does nothing if the task has already completed, so a late error cannot
    // overwrite an earlier result.
    completionSource.trySetException(
        new AssetPackException(errorCode));
  }

  @Override
  public void onRequestDownloadInfo(Bundle bundle, Bundle sessionInfo) {
    owner.taskConnection.finish(completionSource);
    AssetPackServiceClient.logger.debug("onRequestDownloadInfo()");
  }

  @Override
  public void onGetChunkFileDescriptor(Bundle bundle, Bundle sessionInfo) {
    owner.taskConnection.finish(completionSource);
    AssetPackServiceClient.logger.debug("onGetChunkFileDescriptor");
  }
}
