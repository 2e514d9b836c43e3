/*
 * Runs as a posted task once a connection comes up: it calls getInfo on the owning handler's
 * device, then, if a status handler exists, sends it a STATUS message carrying that device.
 */
package com.galvodor.quicklink;

import android.os.Message;

//-----------------------------------------------------------------------------
// Connected Notifier

class ConnectedNotifier implements Runnable {
	
	final ConnectionHandler owner;

	ConnectedNotifier(ConnectionHandler owner) {
		this.owner = owner;
	}

	public void run() {
		owner.device.getInfo();
		if (QLDevice.statusHandler != null) {
			Message m = QLDevice.statusHandler.obtainMessage();
			m.obj = owner.device;
			m.what = QLDeviceMessage.STATUS;
			QLDevice.statusHandler.sendMessage(m);
		}
	}
}
