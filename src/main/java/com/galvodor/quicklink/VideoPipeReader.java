/*
 * Forwards every packet parsed from the video pipe to handler as what 50, with the payload length
 * in arg1, the command in arg2 and the extracted bytes in obj; packets are dropped while handler
 * is null.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Message;

//-----------------------------------------------------------------------------
// Video Pipe Reader

class VideoPipeReader extends UsbReaderThread {
	
	Handler handler = null;
	
	VideoPipeReader() {
		super("Read USB Pipe (Video)");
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
		if (handler != null) {
			handler.sendMessage(msg);
		}
	}

	//-----------------------------------------------------
	// error callback
	
	@Override
	protected void onError(Exception e) {
	}
}
