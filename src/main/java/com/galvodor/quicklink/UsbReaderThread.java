/*
 * Base for threads that read one bulk IN endpoint. run() idles in 100 ms sleeps while the
 * interface, connection or endpoint is null, otherwise reads up to 16384 bytes with a 2-second
 * timeout, feeds them to a FrameCodec and calls onPacket when a parse completes. stopReading sets
 * the stop flag, waits for the loop to end and then clears the USB fields.
 */
package com.galvodor.quicklink;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

//-----------------------------------------------------------------------------
// USB Reader Thread

abstract class UsbReaderThread extends Thread {
	
	private FrameCodec buffer = null;
	private volatile boolean stopped = false;
	private String threadName;
	private Object lock;
	UsbInterface usbInterface = null;
    UsbEndpoint endpoint = null;
    UsbDeviceConnection connection = null;
    
    //-----------------------------------------------------
    // constructor
    
    UsbReaderThread(String name) {
    	threadName = name;
		lock = new Object();
	}
    
    //-----------------------------------------------------
    // stop reading data
    
	void stopReading() {
		// wait releases the lock so run() can enter it to notify; the wait ends on that notify or
		// after 5 seconds.
		synchronized (lock) {
			stopped = true;
			try {
				// A reader that already ended has nothing left to report.
				if (isAlive()) lock.wait(5000);
			} catch (InterruptedException e) {
			}
		}
		buffer = null;
		stopped = false;
		usbInterface = null;
		endpoint = null;
		connection = null;
	}
    
	//-----------------------------------------------------
	// message completed callback
	
	protected abstract void onPacket(FrameCodec frameCodec);
	
	//-----------------------------------------------------
	// error callback
	
	protected abstract void onError(Exception e);
	
    //-----------------------------------------------------
    // the thread run implementation
	
	@Override
	public void run() {
		super.run();
		try {
			Thread.currentThread().setName(threadName);
			buffer = new FrameCodec();
			byte[] data = new byte[16384];
			while (!stopped) {
				if (usbInterface == null || connection == null || endpoint == null) {
					sleep(100);
					continue;
				}
				// A timeout or failure returns a negative count and is skipped, so a stop request
				// is noticed within about 2 seconds.
				int totalBytesRead = this.connection.bulkTransfer(endpoint, data, data.length, 2000);
				if (totalBytesRead > 0) {
					buffer.append(data, totalBytesRead);
					if (buffer.tryParse() == 1)
						onPacket(buffer);
				}
			}
		} catch (Exception e) {
			// Any exception, including an interrupted sleep, ends the loop after onError.
			onError(e);
		}
		synchronized (lock) {
			// Notifying on every exit ends a stopReading wait early.
			lock.notifyAll();
		}
	}
}
