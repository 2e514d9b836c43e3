/*
 * Java peer of CalcBench, a SheetBench with no native methods. The static block registers it with
 * the Mono runtime, and each constructor activates the managed peer only for an instance whose
 * class is exactly CalcBench.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class CalcBench
	extends md5794a3d5e0e9ebd6d8b578eae86234e89.SheetBench
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"";
		mono.android.Runtime.register ("Base.CalcBench, Base", CalcBench.class, __md_methods);
	}


	public CalcBench ()
	{
		super ();
		if (getClass () == CalcBench.class)
			mono.android.TypeManager.Activate ("Base.CalcBench, Base", "", this, new java.lang.Object[] {  });
	}


	/**
	 * The CellaView argument goes only to the managed activation; the Java superclass is built
	 * without it.
	 */
	public CalcBench (md5794a3d5e0e9ebd6d8b578eae86234e89.CellaView p0)
	{
		super ();
		if (getClass () == CalcBench.class)
			mono.android.TypeManager.Activate ("Base.CalcBench, Base", "Base.CellaView, Base", this, new java.lang.Object[] { p0 });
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
