/*
 * Runs a looper thread that owns the device's connection, status, eye-data and frame handlers. The
 * constructor starts the thread and blocks until run() has created all four, so the getters return
 * handlers bound to that looper.
 */
package com.galvodor.quicklink;

import android.os.Handler;
import android.os.Looper;

//-----------------------------------------------------------------------------
// Message Thread

class MessageThread extends Thread {
	private Handler connectionHandler = null;
	private Handler statusHandler = null;
	private Handler eyeHandler = null;
	private Handler frameHandler = null;
	private QLDevice device = null;
	private boolean ready = false;
	
	MessageThread(QLDevice device) {
		this.device = device;
		start();
		try {
			synchronized (this) {
				while (!ready) wait();
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	final Handler getConnectionHandler() {
		return connectionHandler;
	}
	
	final Handler getStatusHandler() {
		return statusHandler;
	}
	
	final Handler getEyeHandler() {
		return eyeHandler;
	}
	
	final Handler getFrameHandler() {
		return frameHandler;
	}
	
	@Override
	public void run() {
		Looper.prepare();
		
		// the handlers are created here so they are bound to this thread's looper
		connectionHandler = new ConnectionHandler(device);
		statusHandler = new StatusHandler(device);
		eyeHandler = new EyeDataHandler(device);
		frameHandler = new FrameHandler(device);
		
		// Setting ready under the lock publishes the handler fields to the waiting constructor; if
		// that wait is interrupted the constructor returns early and the getters may still give
		// null.
		synchronized (this) {
			ready = true;
			this.notifyAll();
		}
		Looper.loop();
	}
}
