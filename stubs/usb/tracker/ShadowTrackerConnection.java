/*
 * Part of the stand-in for the USB eye tracker: Robolectric's shadow of UsbDeviceConnection, which
 * hands each bulk transfer by endpoint to the tracker plugged in when the connection was opened
 * (OUT to the tracker, IN 1 the data pipe, IN 2 the video pipe, each waiting up to the timeout).
 */
package tracker;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(UsbDeviceConnection.class)
public class ShadowTrackerConnection {
	private final StandInTracker tracker = StandInTracker.plugged();
	private volatile boolean closed;

	{
		if (tracker != null)
			tracker.open();
	}

	/**
	 * The interface and force flag are ignored, unlike Android, which claims that interface.
	 */
	@Implementation
	protected boolean claimInterface(UsbInterface usbInterface, boolean force) {
		return tracker != null && !closed;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface usbInterface) {
		return tracker != null && !closed;
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		if (tracker == null || closed)
			return -1;
		return tracker.transfer(endpoint.getAddress(), buffer, length, timeout);
	}

	@Implementation
	protected void close() {
		closed = true;
		if (tracker != null)
			tracker.close();
	}
}
