/*
 * Stand-in for the Xamarin.Android runtime (a host program no registry serves): it records, for each
 * Java instance, the managed type and constructor signature it was activated with and the arguments.
 */
package mono.android;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

public final class TypeManager {

	/** One activation of a managed peer. */
	public static final class Activation {
		public final String managedType;
		public final String signature;
		public final Object[] arguments;

		Activation(String managedType, String signature, Object[] arguments) {
			this.managedType = managedType;
			this.signature = signature;
			this.arguments = arguments;
		}
	}

	/** Java instance to the activations made for it, in order. */
	public static final Map<Object, List<Activation>> activations =
			Collections.synchronizedMap(new IdentityHashMap<>());

	private TypeManager() {
	}

	/**
	 * This only records the call; Xamarin creates the managed object for the instance.
	 */
	public static void Activate(String managedType, String signature, Object instance, Object[] arguments) {
		activations.computeIfAbsent(instance, k -> new ArrayList<>())
				.add(new Activation(managedType, signature, arguments));
	}
}
