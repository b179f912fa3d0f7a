/*
 * Runs one of two deferred jobs for the asset module service, chosen by the constructor used. Kind
 * 0 sends keepAlive for the client's package, with a KeepAliveCallback that receives the second
 * completion source. Kind 1 takes a newly connected binder and installs its service interface on
 * the holder's ServiceConnectionManager. It then links to the binder's death, clears the
 * connecting flag, and runs and empties the queue of pending tasks.
 */
package oblanex;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import connection.ConnectionHolder;
import core.ServiceConnectionManager;
import core.ServiceVersion;

import java.util.ArrayList;

public final class ServiceTask extends core.TaskBase {

    public final int kind;
    public final Object payload;
    public final Object target;

    public ServiceTask(AssetPackServiceClient client, TaskCompletionSource tcs, TaskCompletionSource keepAliveTcs) {
        super(tcs);
        this.kind = 0;
        // payload and target are untyped. The kind value tells execute which casts apply, so they
        // must stay paired with their constructor.
        this.payload = keepAliveTcs;
        this.target = client;
    }

    public ServiceTask(ConnectionHolder holder, IBinder binder) {
        super();
        this.kind = 1;
        this.payload = binder;
        this.target = holder;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                executeKeepAlive();
                return;
            // Any kind other than 0 takes the connect path, but only 0 and 1 are ever set by the
            // constructors.
            default:
                executeServiceConnect();
                return;
        }
    }

    private void executeKeepAlive() {
        AssetPackServiceClient client = (AssetPackServiceClient) target;
        try {
            ((core.AssetModuleService) client.serviceConnection.service)
                    .keepAlive(client.packageName, AssetPackServiceClient.channel(),
                            new KeepAliveCallback(client, (TaskCompletionSource) payload, 1));
        } catch (RemoteException e) {
            // The failure is only logged, and the keep-alive completion source is left uncompleted
            // here.
            AssetPackServiceClient.logger.error(e, "keepAlive");
        }
    }

    private void executeServiceConnect() {
        ConnectionHolder holder = (ConnectionHolder) target;
        IBinder binder = (IBinder) payload;
        ServiceConnectionManager conn = (ServiceConnectionManager) holder.connection;
        int version = ServiceVersion.version;
        core.AssetModuleService service;
        if (binder == null) {
            service = null;
        } else {
            // queryLocalInterface returns the local implementation when the service runs in the
            // same process. Otherwise the raw binder is wrapped in a proxy that marshals each
            // call.
            IInterface iface = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
            service = iface instanceof core.AssetModuleService
                    ? (core.AssetModuleService) iface
                    : new core.AssetModuleServiceProxy(binder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
        }
        conn.service = service;
        ServiceConnectionManager linked = (ServiceConnectionManager) holder.connection;
        linked.logger.debug("linkToDeath");
        try {
            // linkToDeath registers deathRecipient for notification when the remote process dies.
            // A RemoteException here means the binder is already dead, and it is only logged.
            linked.service.asBinder().linkToDeath(linked.deathRecipient, 0);
        } catch (RemoteException e) {
            linked.logger.error(e, "linkToDeath failed", new Object[0]);
        }
        ServiceConnectionManager drained = (ServiceConnectionManager) holder.connection;
        drained.connecting = false;
        // Tasks run in queue order on this thread, and the list is cleared only after all have
        // run. A task that adds to pendingTasks during this loop makes the ArrayList iterator
        // throw ConcurrentModificationException.
        for (Runnable task : (ArrayList<Runnable>) drained.pendingTasks) {
            task.run();
        }
        ((ServiceConnectionManager) holder.connection).pendingTasks.clear();
    }
}
