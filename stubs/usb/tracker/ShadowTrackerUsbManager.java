/*
 * Part of the stand-in for the USB eye tracker: Robolectric's shadow of UsbManager, standing in for
 * Android's USB permission dialog. requestPermission answers at once by sending the PendingIntent
 * with the device and whether its permission is granted.
 */
package tracker;

import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowUsbManager;

@Implements(UsbManager.class)
public class ShadowTrackerUsbManager extends ShadowUsbManager {

	@Implementation
	protected void requestPermission(UsbDevice device, PendingIntent pendingIntent) {
		// A denied device gets false at once, where Android asks the user first.
		Intent answer = new Intent();
		answer.putExtra(UsbManager.EXTRA_DEVICE, device);
		answer.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, hasPermission(device));
		try {
			pendingIntent.send(RuntimeEnvironment.getApplication(), 0, answer);
		} catch (PendingIntent.CanceledException e) {
			throw new IllegalStateException(e);
		}
	}
}
