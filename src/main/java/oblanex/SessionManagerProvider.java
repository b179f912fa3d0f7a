/*
 * Builds a new coordinator on each get(), wiring the same five providers in two ways depending on
 * kind. The roles of the fields change with kind. For kind 0, the third and fourth providers
 * supply a SessionStateStore and a PackVerifier, and the first two are wrapped. For any other
 * kind, the second supplies a PackFileHelper, the fourth the SessionStateStore, and the first and
 * third are wrapped.
 */
package oblanex;

import playcore.CachedProvider;
import playcore.InstanceFactory;
import playcore.InstanceProvider;
import playcore.ServiceConnectionManager;

public final class SessionManagerProvider implements InstanceProvider {

	public final int kind;
	public final InstanceProvider sessionProvider;
	public final InstanceProvider firstLazyProvider;
	public final InstanceProvider secondLazyProvider;
	public final InstanceProvider thirdProvider;
	public final InstanceProvider fourthProvider;

	public SessionManagerProvider(InstanceProvider sessionSource, InstanceFactory firstSource, InstanceProvider secondSource, InstanceProvider thirdSource, InstanceProvider fourthSource, int kind) {
		this.kind = kind;
		sessionProvider = sessionSource;
		firstLazyProvider = firstSource;
		secondLazyProvider = secondSource;
		thirdProvider = thirdSource;
		fourthProvider = fourthSource;
	}

	// kind selects which coordinator is built; some dependencies are wrapped lazily
	@Override
	public final Object get() {
		switch (kind) {
			default:
				// Every kind other than 0 ends up here and builds a SessionCoordinator.
				ServiceConnectionManager connection = (ServiceConnectionManager) sessionProvider.get();
				// Wrapped dependencies are passed as CachedProvider objects; the unwrapped ones
				// are resolved by get() on every call.
				CachedProvider firstCached = CachedProvider.of(firstLazyProvider);
				PackFileHelper fileHelper = (PackFileHelper) secondLazyProvider.get();
				CachedProvider thirdCached = CachedProvider.of(thirdProvider);
				SessionStateStore stateStore = (SessionStateStore) fourthProvider.get();

				return new SessionCoordinator(connection, firstCached, fileHelper, thirdCached, stateStore);
			case 0:
				ServiceConnectionManager connection2 = (ServiceConnectionManager) sessionProvider.get();
				CachedProvider firstCached2 = CachedProvider.of(firstLazyProvider);
				CachedProvider secondCached = CachedProvider.of(secondLazyProvider);
				SessionStateStore stateStore2 = (SessionStateStore) thirdProvider.get();
				// A provider that yields the wrong type makes the cast throw ClassCastException.
				PackVerifier verifier = (PackVerifier) fourthProvider.get();

				return new ExtractionCoordinator(connection2, firstCached2, secondCached, stateStore2, verifier);
		}
	}
}
