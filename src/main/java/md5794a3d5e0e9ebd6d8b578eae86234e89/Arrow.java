/*
 * Java peer of Arrow, a Shape with no native methods. The static block registers it with the Mono
 * runtime, and construction activates the managed peer only when the runtime class is exactly
 * Arrow.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class Arrow
	extends md5794a3d5e0e9ebd6d8b578eae86234e89.Shape
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Base.Arrow, Base", Arrow.class, __md_methods);
	}


	public Arrow ()
	{
		super ();
		if (getClass () == Arrow.class)
			mono.android.TypeManager.Activate ("Base.Arrow, Base", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p0 is passed only to the managed activation; the Java superclass uses its no-argument
	 * constructor.
	 */
	public Arrow (md5794a3d5e0e9ebd6d8b578eae86234e89.Shape p0)
	{
		super ();
		if (getClass () == Arrow.class)
			mono.android.TypeManager.Activate ("Base.Arrow, Base", "Base.Shape, Base", this, new java.lang.Object[] { p0 });
	}

	private java.util.ArrayList refList;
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
