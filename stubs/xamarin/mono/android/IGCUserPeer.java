/*
 * Stand-in for the Xamarin.Android runtime (a host program no registry serves): the interface that
 * every Java peer of a managed object implements.
 */
package mono.android;

public interface IGCUserPeer {
	void monodroidAddReference(Object obj);

	void monodroidClearReferences();
}
