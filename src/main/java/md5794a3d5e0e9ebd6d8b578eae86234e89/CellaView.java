/*
 * Java peer of a View whose drawing is implemented natively. The static block binds n_onDraw
 * through the Mono runtime, and the four constructors mirror View's and pass a matching type
 * signature string to the managed activation. refList keeps objects referenced from Java reachable
 * until it is cleared.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class CellaView
	extends android.view.View
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_onDraw:(Landroid/graphics/Canvas;)V:GetOnDraw_Landroid_graphics_Canvas_Handler\n" +
			"";
		mono.android.Runtime.register ("Base.CellaView, Base", CellaView.class, __md_methods);
	}


	public CellaView (android.content.Context p0)
	{
		super (p0);
		// Only an instance whose runtime class is exactly CellaView is activated here; subclasses
		// skip it.
		if (getClass () == CellaView.class)
			mono.android.TypeManager.Activate ("Base.CellaView, Base", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public CellaView (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == CellaView.class)
			mono.android.TypeManager.Activate ("Base.CellaView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public CellaView (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == CellaView.class)
			mono.android.TypeManager.Activate ("Base.CellaView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public CellaView (android.content.Context p0, android.util.AttributeSet p1, int p2, int p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == CellaView.class)
			mono.android.TypeManager.Activate ("Base.CellaView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	/**
	 * Each onDraw call goes straight to n_onDraw; View's own onDraw is not invoked from the Java
	 * side.
	 */
	public void onDraw (android.graphics.Canvas p0)
	{
		n_onDraw (p0);
	}

	private native void n_onDraw (android.graphics.Canvas p0);

	/**
	 * Created lazily on the first added reference; monodroidClearReferences empties it but keeps
	 * the list.
	 */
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
