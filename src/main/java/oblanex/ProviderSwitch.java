/*
 * Creates a new object on each get(): kinds 0 and 1 wrap the delegate's ServiceConnectionManager
 * in a task handler or a state handler. Any other kind wraps the delegate's context.
 */
package oblanex;

import playcore.ContextHolder;
import playcore.InstanceProvider;
import playcore.ServiceConnectionManager;

public final class ProviderSwitch implements InstanceProvider {

	public final int kind;
	public final InstanceProvider delegate;

	public ProviderSwitch(InstanceProvider delegateProvider, int kind) {
		this.kind = kind;
		delegate = delegateProvider;
	}

	// kind selects which object is built from the delegate
	@Override
	public final Object get() {
		switch (kind) {
			case 0:
				return new ServiceTaskHandler((ServiceConnectionManager) delegate.get());
			case 1:
				return new ServiceStateHandler((ServiceConnectionManager) delegate.get());
			default:
				// Here the delegate itself must be a ContextProvider, or the cast throws
				// ClassCastException; its get() is not called.
				ContextProvider contextProvider = (ContextProvider) delegate;

				return new ContextHolder(contextProvider.getContext());
		}
	}
}
