package oblanex;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import com.google.android.gms.tasks.TaskCompletionSource;

import connection.ConnectionHolder;
import core.ServiceConnectionManager;
import core.ServiceVersion;

import java.util.ArrayList;

/**
 * A single task type whose kind selects the job. Kind 0 sends keepAlive to the asset module
 * service. Kind 1 installs a newly received binder and runs the work queued while connecting.
 */
public final class ServiceTask extends core.TaskBase {

    public final int kind;
    public final Object payload;
    public final Object target;

    /**
     * Kind 0. tcs goes to the base task, while payload is the source the keepAlive callback
     * completes.
     */
    public ServiceTask(AssetPackServiceClient outer, TaskCompletionSource tcs, TaskCompletionSource keepAliveTcs) {
        super(tcs);
        this.kind = 0;
        this.payload = keepAliveTcs;
        this.target = outer;
    }

    /**
     * Kind 1. The binder is stored as the payload.
     */
    public ServiceTask(ConnectionHolder outer, IBinder binder) {
        super();
        this.kind = 1;
        this.payload = binder;
        this.target = outer;
    }

    @Override
    public final void execute() {
        switch (kind) {
            case 0:
                executeKeepAlive();
                return;
            // Every kind other than 0 is treated as a connect.
            default:
                executeServiceConnect();
                return;
        }
    }

    private void executeKeepAlive() {
        AssetPackServiceClient outer = (AssetPackServiceClient) target;
        try {
            ((core.AssetModuleService) outer.serviceConnection.service)
                    .keepAlive(outer.packageName, AssetPackServiceClient.channel(),
                            new KeepAliveCallback(outer, (TaskCompletionSource) payload, 1));
        } catch (RemoteException e) {
            // The failure is only logged, and the keepAlive completion source is not completed
            // here.
            AssetPackServiceClient.logger.error(e, "keepAlive");
        }
    }

    private void executeServiceConnect() {
        ConnectionHolder outer = (ConnectionHolder) target;
        IBinder binder = (IBinder) payload;
        ServiceConnectionManager conn = (ServiceConnectionManager) outer.connection;
        int version = ServiceVersion.version;
        core.AssetModuleService service;
        if (binder == null) {
            service = null;
        } else {
            // queryLocalInterface returns the implementation when the service lives in this
            // process. Otherwise the binder is wrapped in a proxy.
            IInterface iface = binder.queryLocalInterface("com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
            service = iface instanceof core.AssetModuleService
                    ? (core.AssetModuleService) iface
                    : new core.AssetModuleServiceProxy(binder, "com.google.android.play.core.assetpacks.protocol.IAssetModuleService");
        }
        conn.service = service;
        ServiceConnectionManager linked = (ServiceConnectionManager) outer.connection;
        linked.logger.debug("linkToDeath");
        try {
            linked.service.asBinder().linkToDeath(linked.deathRecipient, 0);
        } catch (RemoteException e) {
            linked.logger.error(e, "linkToDeath failed", new Object[0]);
        }
        ServiceConnectionManager drained = (ServiceConnectionManager) outer.connection;
        // The queue is drained only after the service is set and linked to death, and it is
        // emptied afterwards.
        drained.connecting = false;
        for (Runnable task : (ArrayList<Runnable>) drained.pendingTasks) {
            task.run();
        }
        ((ServiceConnectionManager) outer.connection).pendingTasks.clear();
    }
}
