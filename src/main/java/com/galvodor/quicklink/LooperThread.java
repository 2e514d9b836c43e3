package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Looper;

//-----------------------------------------------------------------------------
// Looper Thread

class LooperThread extends Thread {
	private Handler handler = null;
	
	LooperThread() {
		start();
	}
	
	final Handler getHandler() {
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		handler = new EmptyHandler();
		Looper.loop();
	}
}
