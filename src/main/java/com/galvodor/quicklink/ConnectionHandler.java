/*
 * Tracks one device's connection state from messages: what 2 marks it connected and INITIALIZED
 * and posts a ConnectedNotifier to the dispatcher's looper, while any other nonzero what marks it
 * disconnected and UNAVAILABLE and sends a STATUS message directly to the status handler.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

//-----------------------------------------------------------------------------
// Connection Message Handler

class ConnectionHandler extends Handler {
	
	QLDevice device = null;
	
	ConnectionHandler(QLDevice device) {
		this.device = device;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (device == null) return;
		if (msg.what == 0) // ignore
			return;		
		if (msg.what == 2) {
			device.connected = true;
			device.status.set(QLDeviceStatus.INITIALIZED);
			if (QLDevice.dispatcher != null) {
				Handler handler = QLDevice.dispatcher.getHandler();
				// Without a dispatcher handler the device stays marked connected but no STATUS
				// message is sent.
				if (handler == null)
					return;
				ConnectedNotifier notifier = new ConnectedNotifier(this);
				handler.post(notifier);
			}
		} else {
			device.connected = false;
			device.status.set(QLDeviceStatus.UNAVAILABLE);
			if (QLDevice.statusHandler != null) {
				Message m = QLDevice.statusHandler.obtainMessage();
				m.obj = device;
				m.what = QLDeviceMessage.STATUS;
				QLDevice.statusHandler.sendMessage(m);
			}
		}
	}
}
