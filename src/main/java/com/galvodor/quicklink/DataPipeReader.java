/*
 * Routes packets parsed from the data pipe into Android messages carrying the payload length in
 * arg1, the command in arg2 and the extracted bytes in obj. Command 2 goes to eyeDataHandler as
 * what 50; any other command goes to replyHandler as what 18, and a message whose handler is null
 * is dropped.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

//-----------------------------------------------------------------------------
// Data Pipe Reader

class DataPipeReader extends UsbReaderThread {
	
	Handler eyeDataHandler = null;
	Handler replyHandler = null;
	
	DataPipeReader() {
		super("Read USB Pipe (Data)");
	}
	//-----------------------------------------------------
	// reply complete callback
	
	@Override
	protected void onPacket(FrameCodec frameCodec) {
		Message msg = new Message();
		msg.arg1 = frameCodec.getDataLen();
		msg.arg2 = frameCodec.getCommand();
		msg.obj = frameCodec.extractData();
		msg.what = 50;
		if (frameCodec.getCommand() == 2) {
			if (eyeDataHandler != null) {
				eyeDataHandler.sendMessage(msg);
			}
		} else {
			msg.what = 18;
			if (replyHandler != null) {
				replyHandler.sendMessage(msg);
			}
		}
	}

	//-----------------------------------------------------
	// error callback
	
	@Override
	protected void onError(Exception e) {
	}
}
