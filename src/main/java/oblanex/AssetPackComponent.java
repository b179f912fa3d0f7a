/*
 * Wires the asset pack object graph from an application component and exposes two entry providers.
 * Each node is a provider wrapped by LazyProvider.of. Small factories use an int selector to
 * choose what they build. The graph has a cycle: firstDelegate's target needs
 * serviceFactoryProvider, which needs secondDelegate, whose target needs aggregateProvider and
 * sessionStoreProvider, both of which need firstDelegate. Two DelegateProviders are therefore
 * created empty, handed to consumers, and bound later in a fixed order.
 */
package oblanex;

import core.DelegateProvider;
import core.LazyProvider;
import core.Provider;
import services.ServiceFactory;

public final class AssetPackComponent {
      public final Provider provideAssetPackProvider;
      public final Provider provideAsyncServiceQualifierProvider;

      public AssetPackComponent(app.AppComponent appComponent) {
        // contextHolder is the root of the graph. ProviderFactory kinds 2 and 3 cast their source
        // directly to ContextHolder, so they must receive this object and not a provider of it.
        ContextHolder contextHolder = new ContextHolder(appComponent);
        Provider contextSource = LazyProvider.of(new SourceProvider(contextHolder, 2));
        Provider bindingProvider = LazyProvider.of(new PairProvider(contextHolder, contextSource, 0));
        Provider stateStoreProvider = LazyProvider.of(InstanceProviders.first);
        Provider fallbackStoreProvider = LazyProvider.of(new PairProvider(bindingProvider, contextSource, 1));
        Provider contextStateProvider = LazyProvider.of(new TripleProvider(contextHolder, stateStoreProvider, fallbackStoreProvider, 0));
        // Selector 3 reaches ProviderFactory's default branch, which calls AppComponent.create
        // with the holder's context.
        Provider appComponentProvider = LazyProvider.of(new ProviderFactory(contextHolder, 3));
        // Created unbound so that providers below can take it as an argument before its target
        // exists. It is bound only after serviceFactoryProvider is built.
        DelegateProvider firstDelegate = new DelegateProvider();
        Provider secondSingletonProvider = LazyProvider.of(SingletonProviders.second);
        Provider sessionStoreProvider = LazyProvider.of(new com.google.firebase.messaging.t_2(bindingProvider, firstDelegate, stateStoreProvider, secondSingletonProvider));
        DelegateProvider secondDelegate = new DelegateProvider();
        // With selector 0, SessionProviderFactory wraps firstDelegate and secondDelegate in new
        // LazyProviders instead of calling get on them, and fetches stateStoreProvider and
        // fallbackStoreProvider directly.
        Provider sessionProvider = LazyProvider.of(new SessionProviderFactory(bindingProvider, firstDelegate, secondDelegate, stateStoreProvider, fallbackStoreProvider, 0));
        // Selector 1 yields a SessionFactoryWrapper around the binding. Selector 0 on the next
        // line yields a BindingFactoryWrapper.
        Provider sessionFactoryProvider = LazyProvider.of(new ProviderFactory(bindingProvider, 1));
        Provider bindingFactoryProvider = LazyProvider.of(new ProviderFactory(bindingProvider, 0));
        Provider modelProvider = LazyProvider.of(new models.ModelProvider(bindingProvider, firstDelegate, sessionStoreProvider, secondSingletonProvider, stateStoreProvider, fallbackStoreProvider));
        Provider delegatePairProvider = LazyProvider.of(new PairProvider(bindingProvider, firstDelegate, 2));
        // With selector 1, this builds an ExtendedSession. firstDelegate and
        // secondSingletonProvider are wrapped lazily, while sessionStoreProvider and
        // stateStoreProvider are fetched as the session store and state store.
        Provider extendedSessionProvider = LazyProvider.of(new SessionProviderFactory(bindingProvider, firstDelegate, sessionStoreProvider, secondSingletonProvider, stateStoreProvider, 1));
        Provider delegateSource = LazyProvider.of(new SourceProvider(firstDelegate, 0));
        Provider sessionStoreTripleProvider = LazyProvider.of(new TripleProvider(sessionStoreProvider, bindingProvider, delegateSource, 1));
        Provider aggregateProvider = LazyProvider.of(new MultiProvider(sessionStoreProvider, firstDelegate, sessionProvider, sessionFactoryProvider, bindingFactoryProvider, modelProvider, delegatePairProvider, extendedSessionProvider, sessionStoreTripleProvider, 1));
        Provider firstSingletonProvider = LazyProvider.of(SingletonProviders.first);
        Provider secondInstanceProvider = LazyProvider.of(InstanceProviders.second);
        Provider secondDelegateTarget = LazyProvider.of(new MultiProvider(contextHolder, sessionStoreProvider, aggregateProvider, firstDelegate, stateStoreProvider, firstSingletonProvider, secondSingletonProvider, secondInstanceProvider, fallbackStoreProvider, 0));
        // each delegate may be bound only once
        if (secondDelegate.delegate != null) {
            throw new IllegalStateException();
        }
        // Bound while firstDelegate is still empty; secondDelegateTarget refers to firstDelegate
        // only as a provider.
        secondDelegate.delegate = secondDelegateTarget;
        // Consumes the now-bound secondDelegate. Its output feeds firstDelegate's target on the
        // next line, which closes the cycle.
        Provider serviceFactoryProvider = LazyProvider.of(new ServiceFactory(appComponentProvider, secondDelegate, stateStoreProvider, contextHolder, contextSource, secondSingletonProvider, fallbackStoreProvider));
        Provider firstDelegateTarget = LazyProvider.of(new TripleProvider(contextHolder, contextStateProvider, serviceFactoryProvider, 2));
        if (firstDelegate.delegate != null) {
            throw new IllegalStateException();
        }
        // From here on both delegates are bound, and the providers built below depend on both.
        firstDelegate.delegate = firstDelegateTarget;
        // Selector 2 makes a ContextSupplier over the holder's context.
        Provider contextSupplierProvider = LazyProvider.of(new ProviderFactory(contextHolder, 2));
        Provider combinedProvider = LazyProvider.of(new MultiProvider(bindingProvider, firstDelegate, secondDelegate, contextSupplierProvider, sessionStoreProvider, stateStoreProvider, firstSingletonProvider, secondSingletonProvider, fallbackStoreProvider, 2));
        this.provideAssetPackProvider = LazyProvider.of(new PairProvider(combinedProvider, contextHolder, 3));
        Provider lateContextSource = LazyProvider.of(new SourceProvider(contextHolder, 1));
        // Combines the context holder, the binding, the combined graph provider, and a second
        // SourceProvider over the holder with selector 1.
        this.provideAsyncServiceQualifierProvider = LazyProvider.of(new support.ContextServiceProvider(contextHolder, bindingProvider, combinedProvider, lateContextSource));
      }
    }
