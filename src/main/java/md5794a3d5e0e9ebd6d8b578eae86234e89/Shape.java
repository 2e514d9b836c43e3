package md5794a3d5e0e9ebd6d8b578eae86234e89;

/**
 * A Java peer for Base.Shape, the base of Arrow and Comics, registered with no native methods.
 */
public class Shape
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		// Registers this class under the managed type name with an empty method list, once, when
		// the class loads.
		mono.android.Runtime.register ("Base.Shape, Base", Shape.class, __md_methods);
	}


	public Shape ()
	{
		super ();
		// Only an exact Shape activates here; a subclass skips this call.
		if (getClass () == Shape.class)
			mono.android.TypeManager.Activate ("Base.Shape, Base", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	/**
	 * Holds strong references to the objects given, created on first use, until they are cleared.
	 */
	public void monodroidAddReference (java.lang.Object obj)
	{
		if (refList == null)
			refList = new java.util.ArrayList ();
		refList.add (obj);
	}

	public void monodroidClearReferences ()
	{
		if (refList != null)
			refList.clear ();
	}
}
