/*
 * Provider whose kind chooses what get builds: 0 and 1 wrap the ServiceBinding from source, 2
 * makes a ContextSupplier, and any other value creates an AppComponent from the holder's context.
 */
package oblanex;

import android.content.Context;

import app.AppComponent;
import core.ContextSupplier;
import core.Provider;
import core.ValueSource;

public final class ProviderFactory implements Provider {
    public final int kind;
    public final ValueSource source;

    public ProviderFactory(Provider source, int kind) {
        this.kind = kind;
        this.source = source;
    }

    @Override
    public final Object get() {
        switch (kind) {
            case 0:
                Object binding = source.get();
                return new BindingFactoryWrapper((ServiceBinding) binding);
            case 1:
                binding = source.get();
                return new SessionFactoryWrapper((ServiceBinding) binding);
            // Kind 2 and the default branch cast source itself to ContextHolder instead of calling
            // get. Passing any other source here throws ClassCastException.
            case 2:
                Context ctx = ((ContextHolder) source).context();
                return new ContextSupplier(ctx);
            default:
                return AppComponent.create(((ContextHolder) source).context());
        }
    }
}
