package oblanex;

import playcore.CachedProvider;
import playcore.InstanceFactory;
import playcore.InstanceProvider;
import playcore.ServiceConnectionManager;

/**
 * Kind 0 builds an ExtractionCoordinator, and any other kind builds a SessionCoordinator. The
 * third and fourth providers play different roles per kind: by default fourth must yield a
 * SessionStateStore, while kind 0 needs one from third and a PackVerifier from fourth. Mismatched
 * providers fail at the cast.
 */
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
		int i0 = kind;
		InstanceProvider fourth = fourthProvider;
		InstanceProvider third = thirdProvider;
		InstanceProvider second = secondLazyProvider;
		InstanceProvider first = firstLazyProvider;
		InstanceProvider sessionProvider = this.sessionProvider;
		switch (i0) {
			default:
				Object session = sessionProvider.get();
				ServiceConnectionManager connection = (ServiceConnectionManager) session;
				// By default first and third are passed wrapped, and second and fourth are
				// resolved now. Kind 0 wraps first and second instead.
				CachedProvider firstCached = CachedProvider.of(first);
				Object secondValue = second.get();
				PackFileHelper fileHelper = (PackFileHelper) secondValue;
				CachedProvider thirdCached = CachedProvider.of(third);
				Object fourthValue = fourth.get();
				SessionStateStore stateStore = (SessionStateStore) fourthValue;

				SessionCoordinator sessionCoordinator = new SessionCoordinator(connection, firstCached, fileHelper, thirdCached, stateStore);
				return sessionCoordinator;
			case 0:
				Object session2 = sessionProvider.get();
				ServiceConnectionManager connection2 = (ServiceConnectionManager) session2;
				CachedProvider firstCached2 = CachedProvider.of(first);
				CachedProvider secondCached = CachedProvider.of(second);
				Object thirdValue = third.get();
				SessionStateStore stateStore2 = (SessionStateStore) thirdValue;
				Object fourthValue2 = fourth.get();
				PackVerifier verifier = (PackVerifier) fourthValue2;

				ExtractionCoordinator extractionCoordinator = new ExtractionCoordinator(connection2, firstCached2, secondCached, stateStore2, verifier);
				return extractionCoordinator;
		}
	}
}
