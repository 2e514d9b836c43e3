/*
 * Java peer of a View whose whole draw pass is native. The static block binds n_draw through the
 * Mono runtime, and the four constructors call the matching View constructor before activating the
 * managed peer when the instance is exactly a ClockView.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class ClockView
	extends android.view.View
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_draw:(Landroid/graphics/Canvas;)V:GetDraw_Landroid_graphics_Canvas_Handler\n" +
			"";
		mono.android.Runtime.register ("Base.ClockView, Base", ClockView.class, __md_methods);
	}


	public ClockView (android.content.Context p0)
	{
		super (p0);
		// Activation is skipped for subclasses of ClockView.
		if (getClass () == ClockView.class)
			mono.android.TypeManager.Activate ("Base.ClockView, Base", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}


	public ClockView (android.content.Context p0, android.util.AttributeSet p1)
	{
		super (p0, p1);
		if (getClass () == ClockView.class)
			mono.android.TypeManager.Activate ("Base.ClockView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android", this, new java.lang.Object[] { p0, p1 });
	}


	public ClockView (android.content.Context p0, android.util.AttributeSet p1, int p2)
	{
		super (p0, p1, p2);
		if (getClass () == ClockView.class)
			mono.android.TypeManager.Activate ("Base.ClockView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2 });
	}


	public ClockView (android.content.Context p0, android.util.AttributeSet p1, int p2, int p3)
	{
		super (p0, p1, p2, p3);
		if (getClass () == ClockView.class)
			mono.android.TypeManager.Activate ("Base.ClockView, Base", "Android.Content.Context, Mono.Android:Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1, p2, p3 });
	}


	/**
	 * Overrides draw rather than onDraw, so the full pass, including the background and scroll
	 * bars View.draw normally paints, is left to n_draw unless that code calls back into the
	 * superclass.
	 */
	public void draw (android.graphics.Canvas p0)
	{
		n_draw (p0);
	}

	private native void n_draw (android.graphics.Canvas p0);

	/**
	 * Keeps objects passed to monodroidAddReference reachable until monodroidClearReferences runs;
	 * created on first use.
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
