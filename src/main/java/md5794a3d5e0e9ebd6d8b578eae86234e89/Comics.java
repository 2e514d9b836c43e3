/*
 * Java peer of Comics, a Shape declaring no native methods. The static block registers it with the
 * Mono runtime, and each constructor activates the managed peer only when the runtime class is
 * exactly Comics.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class Comics
	extends md5794a3d5e0e9ebd6d8b578eae86234e89.Shape
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Base.Comics, Base", Comics.class, __md_methods);
	}


	public Comics ()
	{
		super ();
		if (getClass () == Comics.class)
			mono.android.TypeManager.Activate ("Base.Comics, Base", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The Shape argument goes only to the managed activation; the Java superclass is built with no
	 * arguments.
	 */
	public Comics (md5794a3d5e0e9ebd6d8b578eae86234e89.Shape p0)
	{
		super ();
		if (getClass () == Comics.class)
			mono.android.TypeManager.Activate ("Base.Comics, Base", "Base.Shape, Base", this, new java.lang.Object[] { p0 });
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
