/*
 * Java peer for a dialog whose dismiss is implemented natively. The static block registers the
 * class and its n_dismiss binding with the Mono runtime, each constructor runs the matching
 * AlertDialog constructor and then activates the managed peer, and dismiss forwards straight to
 * n_dismiss.
 */
package md5794a3d5e0e9ebd6d8b578eae86234e89;

public class AlertDialogo
	extends android.app.AlertDialog
	implements
		mono.android.IGCUserPeer
{
/** @hide */
	public static final String __md_methods;
	static {
		__md_methods = 
			"n_dismiss:()V:GetDismissHandler\n" +
			"";
		mono.android.Runtime.register ("Base.AlertDialogo, Base", AlertDialogo.class, __md_methods);
	}


	public AlertDialogo (android.content.Context p0)
	{
		super (p0);
		// Activation runs only when the runtime class is exactly AlertDialogo; subclass instances
		// skip it here.
		if (getClass () == AlertDialogo.class)
			mono.android.TypeManager.Activate ("Base.AlertDialogo, Base", "Android.Content.Context, Mono.Android", this, new java.lang.Object[] { p0 });
	}

	public AlertDialogo (android.content.Context p0, boolean p1, android.content.DialogInterface.OnCancelListener p2)
	{
		super (p0, p1, p2);
		if (getClass () == AlertDialogo.class)
			mono.android.TypeManager.Activate ("Base.AlertDialogo, Base", "Android.Content.Context, Mono.Android:System.Boolean, mscorlib:Android.Content.IDialogInterfaceOnCancelListener, Mono.Android", this, new java.lang.Object[] { p0, p1, p2 });
	}

	public AlertDialogo (android.content.Context p0, int p1)
	{
		super (p0, p1);
		if (getClass () == AlertDialogo.class)
			mono.android.TypeManager.Activate ("Base.AlertDialogo, Base", "Android.Content.Context, Mono.Android:System.Int32, mscorlib", this, new java.lang.Object[] { p0, p1 });
	}


	public void dismiss ()
	{
		n_dismiss ();
	}

	private native void n_dismiss ();

	/**
	 * Created on the first monodroidAddReference, it holds the added objects and keeps them
	 * reachable until monodroidClearReferences empties it.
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
