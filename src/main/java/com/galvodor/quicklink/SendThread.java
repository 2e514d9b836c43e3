package com.galvodor.quicklink;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Looper;

//-----------------------------------------------------------------------------
// Send Thread

class SendThread extends Thread {
	
	private QLDevice device = null;
	private ByteChunk chunk;
	private volatile int state;
	private volatile Looper looper;
	Handler handler;
	private QLError error;
	
	public SendThread(QLDevice device) { 
		this.device = device;
		if (this.device != null) 
			this.device.reply = null;
		error = new QLError();
		state = 0;
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void run() {
		// The handler is created on this thread so that replies are processed on this thread's
		// looper.
		super.run();
		Looper.prepare();
		
		if (device != null) {
			handler = new ResponseHandler(device);
			synchronized (this) {
				looper = Looper.myLooper();
				this.notifyAll();
			}
			device.connection.postMessage(4, handler);			
			// Clearing sendStatus lets send() detect the acknowledgement, which ResponseHandler sets
			// on message 17.
			device.sendStatus = "";
			device.connection.sendData(chunk.data, chunk.size);
			state = 1;
		}
		
		Looper.loop();
	}
	
	public QLError send(byte[] data, int size, int timeout) {
		if (device == null)
			return new QLError(QLError.INTERNAL);
		chunk = new ByteChunk();
		chunk.data = data;
		chunk.size = size;
		chunk.timeout = timeout;
		
		error.set(QLError.SUCCESS);
		device.reply = null;
		looper = null;
		state = 0;
		
		// chunk.timeout in milliseconds covers all the waiting phases combined.
		start();
		
		// each count is roughly one millisecond of waiting
		int count = 0;
		while (count < chunk.timeout && state == 0) {
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
			++count;
		}
		
		// Gives DEVICE_IO_TIMEOUT when the thread never reached the sent state within the time
		// limit.
		if (count >= chunk.timeout) {
			// The thread may not have published its looper yet; it quits as soon as it does.
			synchronized (this) {
				while (looper == null) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
			}
			looper.quit();
			return new QLError(QLError.DEVICE_IO_TIMEOUT);
		}
		
		do {
			if (count >= chunk.timeout) {
				error.set(QLError.DEVICE_IO_TIMEOUT);
				if (looper != null) looper.quit();
				return error;
			}
			try {
				Thread.sleep(1);
			} catch (Exception e) {
			}
			++count;
		} while (device.sendStatus.isEmpty());
		if (device.sendStatus.equals("Send ok")) {
			while (count < chunk.timeout) {
				if (device.reply != null) {
					error.set(QLError.SUCCESS);
					looper.quit();
					return error;
				}
				try {
					Thread.sleep(1);
				} catch (Exception e) {
				}
				++count;
			}
			error.set(QLError.DEVICE_IO_TIMEOUT);
		} else {
			error.set(QLError.DEVICE_IO_TIMEOUT);
		}
		
		looper.quit();
		return error;
	}
}
