/*
 * Stand-in for the Xamarin.Android runtime (a host program no registry serves): it records each
 * managed type that a Java peer registers, with its Java class and its method list.
 */
package mono.android;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Runtime {

	/** A managed type as a peer registered it. */
	public static final class Registration {
		public final Class<?> javaClass;
		public final String methods;

		Registration(Class<?> javaClass, String methods) {
			this.javaClass = javaClass;
			this.methods = methods;
		}
	}

	/** Managed type name to its registration. */
	public static final Map<String, Registration> registered = new ConcurrentHashMap<>();

	private Runtime() {
	}

	/**
	 * This only records the type; Xamarin binds the listed native methods.
	 */
	public static void register(String managedType, Class<?> javaClass, String methods) {
		registered.put(managedType, new Registration(javaClass, methods));
	}
}
