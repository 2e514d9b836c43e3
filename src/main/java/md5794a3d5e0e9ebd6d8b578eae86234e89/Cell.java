/*
 * Java peer of Cell, which extends only Object and declares no native methods. The static block
 * registers it with the Mono runtime, and each constructor activates the managed peer when the
 * instance is exactly a Cell.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class Cell
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Base.Cell, Base", Cell.class, __md_methods);
	}


	public Cell ()
	{
		super ();
		if (getClass () == Cell.class)
			mono.android.TypeManager.Activate ("Base.Cell, Base", "", this, new java.lang.Object[] {  });
	}


	/**
	 * p0 reaches only the managed activation, not any Java-side field.
	 */
	public Cell (md5794a3d5e0e9ebd6d8b578eae86234e89.CellaView p0)
	{
		super ();
		if (getClass () == Cell.class)
			mono.android.TypeManager.Activate ("Base.Cell, Base", "Base.CellaView, Base", this, new java.lang.Object[] { p0 });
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
