/*
 * Builds session objects: kind 0 yields a SessionImpl and any other kind an ExtendedSession. In
 * both branches the binding is fetched at once. Some inputs are wrapped in new LazyProviders via
 * InstanceFactory.create instead of being fetched in get. In AssetPackComponent those lazy inputs
 * include DelegateProviders that are not yet bound when this factory is constructed.
 */
package oblanex;

import core.DelegateProvider;
import core.LazyProvider;
import core.Provider;
import core.ValueSource;
import util.InstanceFactory;

public final class SessionProviderFactory implements Provider {

    public final int kind;
    public final ValueSource bindingProvider;
    public final ValueSource lazyHandle;
    public final ValueSource stateProvider;
    public final ValueSource extraProvider;
    public final ValueSource fallbackProvider;

      public SessionProviderFactory(Provider bindingProvider, DelegateProvider lazyHandle, Provider stateProvider, Provider extraProvider, Provider fallbackProvider, int kind) {
            this.kind = kind;
          this.bindingProvider = bindingProvider;
            this.lazyHandle = lazyHandle;
            this.stateProvider = stateProvider;
            this.extraProvider = extraProvider;
            this.fallbackProvider = fallbackProvider;
              }

      @Override
    public final Object get() {
        if (kind == 0) {
            Object binding = bindingProvider.get();
            // The local variable shadows the field, so the field has to be read as
            // this.lazyHandle.
            LazyProvider lazyHandle = new LazyProvider(InstanceFactory.create(this.lazyHandle));
            LazyProvider stateHandle = new LazyProvider(InstanceFactory.create(this.stateProvider));
              // In kind 0, extraProvider supplies the StateStore and fallbackProvider the
              // FallbackStore, so the field names do not fix each value's role.
              Object stateStore = this.extraProvider.get();
            Object fallbackStore = this.fallbackProvider.get();
            return new SessionImpl((ServiceBinding) binding, lazyHandle, stateHandle, (StateStore) stateStore, (FallbackStore) fallbackStore);
        }
        Object binding = bindingProvider.get();
        LazyProvider sessionHandle = new LazyProvider(InstanceFactory.create(lazyHandle));
                  // In the other kind, stateProvider supplies the SessionStore and
                  // fallbackProvider the StateStore, while extraProvider is only wrapped lazily.
                  Object sessionStore = stateProvider.get();
        LazyProvider extraHandle = new LazyProvider(InstanceFactory.create(extraProvider));
        Object stateStore = fallbackProvider.get();
            return new ExtendedSession((ServiceBinding) binding, sessionHandle, (SessionStore) sessionStore, extraHandle, (StateStore) stateStore);
    }
}
