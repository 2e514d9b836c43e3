/*
 * Stores send results on the device for a polling sender: what 17 puts obj into sendStatus as a
 * string, and what 18 wraps the reply bytes, with arg1 as size, in a new ByteChunk.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

//-----------------------------------------------------------------------------
// Response Handler

class ResponseHandler extends Handler {
	
	private QLDevice device = null;
	
	ResponseHandler(QLDevice device) {
		this.device = device;
	}
	
	@Override
	public void handleMessage(Message msg) {
		if (this.device == null) return;
		if (msg.what == 0) // ignore
			return;		
		if (msg.what == 17) {
			device.sendStatus = (String)msg.obj;
		}
		if (msg.what == 18) {
			device.reply = new ByteChunk();
			device.reply.data = (byte[])msg.obj;
			device.reply.size = msg.arg1;
		}
	}
}
