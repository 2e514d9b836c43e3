/*
 * Acts as a Java peer for the mono.android runtime. The static block registers the class with no
 * native methods, the constructor activates the managed side only for exact instances, and refList
 * keeps added objects referenced until cleared.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

/**
 * A Java peer for Base.SheetBench, the base of CalcBench, registered with no native methods.
 */
public class SheetBench
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Base.SheetBench, Base", SheetBench.class, __md_methods);
	}


	public SheetBench ()
	{
		super ();
		if (getClass () == SheetBench.class)
			mono.android.TypeManager.Activate ("Base.SheetBench, Base", "", this, new java.lang.Object[] {  });
	}

	private java.util.ArrayList refList;
	public void monodroidAddReference (java.lang.Object obj)
	{
		// The list is created on the first add, so a peer that never receives a reference
		// allocates none.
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
