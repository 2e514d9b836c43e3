/*
 * Accepts status messages without acting on them; a null device and what 0 return early, and every
 * other message likewise has no effect.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

//-----------------------------------------------------------------------------
// Status Message Handler (does nothing)

class StatusHandler extends Handler {
	
	private QLDevice device = null;
	
	StatusHandler(QLDevice device) {
		this.device = device;
	}

	@Override
	public void handleMessage(Message msg) {
		if (this.device == null) return;
		if (msg.what == 0) return; // ignore
	}
}
