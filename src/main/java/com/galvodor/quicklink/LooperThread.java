package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Looper;

//-----------------------------------------------------------------------------
// Looper Thread

class LooperThread extends Thread {
	private Handler handler = null;
	
	LooperThread() {
		// Waits until run() has created the handler, so getHandler never returns null.
		start();
		try {
			synchronized (this) {
				while (handler == null) wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	final Handler getHandler() {
		return handler;
	}

	@Override
	public void run() {
		Looper.prepare();
		synchronized (this) {
			handler = new EmptyHandler();
			this.notifyAll();
		}
		Looper.loop();
	}
}
