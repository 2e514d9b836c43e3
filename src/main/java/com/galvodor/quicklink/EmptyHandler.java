/*
 * Drops every plain message; Runnables posted to it still run on its looper, since Handler runs
 * them without calling handleMessage.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

//-----------------------------------------------------------------------------
// LooperThread's Empty Handler

class EmptyHandler extends Handler {
	
	@Override
	public void handleMessage(Message msg) {
	}
}
