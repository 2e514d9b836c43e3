package md5794a3d5e0e9ebd6d8b578eae86234e89;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.util.List;

import mono.android.Runtime;
import mono.android.TypeManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PeersTest {

	/**
	 * Activations are keyed by object identity, so a peer activated twice fails the size check. A
	 * peer never activated gets null from the map, and the size call throws.
	 */
	private static void assertActivated(Object peer, String managedType, String signature, Object... arguments) {
		List<TypeManager.Activation> activations = TypeManager.activations.get(peer);
		assertEquals(1, activations.size());
		assertEquals(managedType, activations.get(0).managedType);
		assertEquals(signature, activations.get(0).signature);
		assertArrayEquals(arguments, activations.get(0).arguments);
		assertSame(peer.getClass(), Runtime.registered.get(managedType).javaClass);
	}

	@Test
	public void peersActivateTheirOwnManagedTypeAndHandOnDrawing() {
		Context context = RuntimeEnvironment.getApplication();
		String contextSignature = "Android.Content.Context, Mono.Android";

		CellaView cella = new CellaView(context);
		assertActivated(cella, "Base.CellaView, Base", contextSignature, context);
		CellaVuotaView vuota = new CellaVuotaView(context, null, 7);
		// Parameter types are joined by colons in constructor order, and each type is paired with
		// its assembly.
		assertActivated(vuota, "Base.CellaVuotaView, Base", contextSignature
				+ ":Android.Util.IAttributeSet, Mono.Android:System.Int32, mscorlib", context, null, 7);
		ClockView clock = new ClockView(context, null);
		assertActivated(clock, "Base.ClockView, Base", contextSignature
				+ ":Android.Util.IAttributeSet, Mono.Android", context, null);
		AlertDialogo dialog = new AlertDialogo(context, 3);
		assertActivated(dialog, "Base.AlertDialogo, Base", contextSignature + ":System.Int32, mscorlib", context, 3);
		Cell cell = new Cell(cella);
		assertActivated(cell, "Base.Cell, Base", "Base.CellaView, Base", cella);

		// A subclass peer activates only its own managed type, not its base's.
		Shape shape = new Shape();
		assertActivated(shape, "Base.Shape, Base", "");
		assertActivated(new Arrow(shape), "Base.Arrow, Base", "Base.Shape, Base", shape);
		assertActivated(new Comics(), "Base.Comics, Base", "");
		assertActivated(new CalcBench(cella), "Base.CalcBench, Base", "Base.CellaView, Base", cella);
		// The method list is one newline-ended line: the native method name, its JNI signature and
		// the handler name, joined by colons.
		assertEquals("n_onDraw:(Landroid/graphics/Canvas;)V:GetOnDraw_Landroid_graphics_Canvas_Handler\n",
				Runtime.registered.get("Base.CellaView, Base").methods);

		// The bitmap gives the canvas real pixels, and layout gives each view a 10 by 10 size
		// before it is drawn.
		Canvas canvas = new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
		for (View view : new View[] { cella, vuota, clock }) {
			view.layout(0, 0, 10, 10);
			view.draw(canvas);
		}
		dialog.dismiss();
	}
}
