/*
 * Java peer of a View that draws through native code. Registration binds n_onDraw with the Mono
 * runtime. Each of the four constructors calls the View constructor with the same arguments and
 * then activates the managed peer with a type signature string listing those arguments. refList
 * holds objects passed to monodroidAddReference.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class CellaVuotaView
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
		mono.android.Runtime.register ("Base.CellaVuotaView, Base", CellaVuotaView.class, __md_methods);
	}


	public CellaVuotaView (android.content.Context p0)
	{
		super (p0);
		// Skipped for subclass instances, since this activation names CellaVuotaView as the
		// managed type.
		if (getClass () == CellaVuotaView.class)
			mono.android.TypeManager.Activate ("Base.CellaVuotaView, Base", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public CellaVuotaView (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == CellaVuotaView.class)
			mono.android.TypeManager.Activate ("Base.CellaVuotaView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public CellaVuotaView (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == CellaVuotaView.class)
			mono.android.TypeManager.Activate ("Base.CellaVuotaView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public CellaVuotaView (android.content.Context p0, android.util.AttributeSet p1, int p2, int p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == CellaVuotaView.class)
			mono.android.TypeManager.Activate ("Base.CellaVuotaView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	/**
	 * Every canvas is handed to n_onDraw without calling View's implementation first.
	 */
	public void onDraw (android.graphics.Canvas p0)
	{
		n_onDraw (p0);
	}

	private native void n_onDraw (android.graphics.Canvas p0);

	/**
	 * Null until the first monodroidAddReference; clearing keeps the empty list for later
	 * additions.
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
