package oblanex;

import android.content.Context;

import playcore.ContextHolder;
import playcore.InstanceProvider;
import playcore.ServiceConnectionManager;

/**
 * Kind 0 wraps the delegate's connection in a ServiceTaskHandler, and kind 1 in a
 * ServiceStateHandler. Any other kind builds a ContextHolder.
 */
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
		int i0 = kind;
		InstanceProvider delegateProvider = delegate;
		switch (i0) {
			case 0:
				Object instance = delegateProvider.get();
				ServiceConnectionManager connection = (ServiceConnectionManager) instance;

				ServiceTaskHandler taskHandler = new ServiceTaskHandler(connection);
				return taskHandler;
			case 1:
				Object instance2 = delegateProvider.get();
				ServiceConnectionManager connection2 = (ServiceConnectionManager) instance2;

				ServiceStateHandler stateHandler = new ServiceStateHandler(connection2);
				return stateHandler;
			default:
				// For any kind other than 0 or 1, the delegate must be a ContextProvider, or this
				// cast throws ClassCastException.
				ContextProvider contextProvider = (ContextProvider) delegateProvider;

				Context context = contextProvider.getContext();
				ContextHolder contextHolder = new ContextHolder(context);
				return contextHolder;
		}
	}
}
