/*
 * Wraps one bundle-returning call on the client's service as a Callable so that it can run on an
 * executor. call() passes the stored API version, the app's package name, the sku type, the sku, a
 * null argument and the extras, and returns the service's result unchanged.
 */
package billing;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.Callable;

public final class BundleCallable implements Callable {
    public final PlayBillingClient client;
    public final int apiVersion;
    public final String skuType;
    public final String sku;
    public final Bundle extras;

    public BundleCallable(PlayBillingClient client, int apiVersion, String skuType, String sku,
            FlowParams flowParams, Bundle extras) {
        this.client = client;
        this.apiVersion = apiVersion;
        this.skuType = skuType;
        this.sku = sku;
        this.extras = extras;
    }

    @Override // java.util.concurrent.Callable
    public final Object call() throws RemoteException {
        return this.client.service
                .zzg(this.apiVersion, this.client.context.getPackageName(),
                        this.skuType, this.sku, null, this.extras);
    }
}
