/*
 * Owns the USB link to one vendor and product ID. run() creates the message handler, starts the
 * data and video reader threads and then publishes its looper, so callers should start the thread
 * and call waitForLooper before connect, which otherwise finds no readers to hand endpoints to.
 * connect() requests permission, opens the device, claims interface 0 and gives endpoints 1 and 2
 * to the readers while keeping endpoint 0 for commands; disconnect and closeDevice release it
 * again.
 */
package com.galvodor.quicklink;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Handler;
import android.os.Looper;

//-----------------------------------------------------------------------------
// USB Connection Thread

class UsbConnectionThread extends Thread {
	
	private final BroadcastReceiver permissionReceiver = new PermissionReceiver(this);
	/**
	 * Static, so shared by every instance; disconnect treats it being set as the sign that the
	 * receiver was registered.
	 */
	private static PendingIntent permissionIntent;
	/**
	 * Static and cleared by each new instance; run() sets it before publishing the looper.
	 */
	private static Handler messageHandler = null;
	private Looper looper;
	private UsbManager usbManager;
	
	DataPipeReader dataReader = null;
	VideoPipeReader videoReader = null;	
	Handler replyHandler = null;
	Handler handler = null;
	
	Context context = null;
    UsbInterface usbInterface = null;
    UsbEndpoint outEndpoint = null;
    String statusMessage;
    /**
     * -1 while a permission answer is pending, 1 when granted, 0 when denied or after disconnect.
     */
    int permissionState = -1;
    UsbDeviceConnection deviceConnection = null;
    
    UsbConnectionThread() {
    	messageHandler = null;
    	outEndpoint = null;
    	looper = null;
    }
    
    //-----------------------------------------------------
    // message handler
    
    Handler getHandler() {
		return messageHandler;
	}
    
    //-----------------------------------------------------
    // command sender
    
    void sendCommand(int commandCode) {
    	byte oneByte[] = new byte[4];
    	// Does nothing until connect has set the connection, interface and out endpoint.
    	if (deviceConnection != null && usbInterface != null && outEndpoint != null) {
			oneByte[0] = (byte)commandCode;
    		FrameCodec codec = new FrameCodec();
			byte[] frame = codec.encode(oneByte, 1, 1, 0);
			// Sends the first 19 bytes of the encoded frame with a 500 ms timeout.
			deviceConnection.bulkTransfer(outEndpoint, frame, 19, 500);
    	}	
    }
    
    //-----------------------------------------------------
    // block until the thread's looper exists
    
    void waitForLooper() {
		// Interrupts are ignored and waiting resumes; once this returns, getHandler and both
		// reader fields are set, since run() assigns them before the looper.
		synchronized (this) {
			while (looper == null) {
				try {
					wait();
				} catch (InterruptedException e) {  }
			}
		}
	}
	
	//-----------------------------------------------------
	// verify device exists and get permissions for it
    
	int connect() {
    	usbManager = (UsbManager)context.getSystemService(Context.USB_SERVICE);
		UsbDevice device = null;
		for (UsbDevice ud : usbManager.getDeviceList().values()) {
			int vid = ud.getVendorId();
			int pid = ud.getProductId();
			if (vid == 0x2047 && pid == 0x0959)
				device = ud;			
		}
		if (device == null) {
    	    statusMessage = "USB device not found";
    	    return 0;
    	}
		
		// ask for permission and wait for response
		try {
			// After a grant the state is 1, so a later connect skips the request; -1 is set before
			// asking so the loop below waits, with no time limit, for PermissionReceiver.
			if (permissionState <= 0) {

				// make intent and filter
				permissionIntent = PendingIntent.getBroadcast(this.context, 0, new Intent("com.galvodor.quicklink.USB_PERMISSION"), 0);
				IntentFilter filter = new IntentFilter("com.galvodor.quicklink.USB_PERMISSION");
				this.context.registerReceiver(permissionReceiver, filter);
				// ask and wait
				permissionState = -1;
				usbManager.requestPermission(device, permissionIntent);
				while (permissionState < 0)
					sleep(100);
			}		
		} catch (Exception e) {
		}
		if (permissionState == 0) {
			statusMessage = "access permissions denied to device";
			return 0;
		}
		
		// An existing connection and interface are reused, so a repeat connect only claims again.
		if (this.deviceConnection == null)
			this.deviceConnection = usbManager.openDevice(device);

    	if (this.deviceConnection == null) {
    	    statusMessage = "Unable to open device connection";
    	    return 0;
    	}
		
    	if (this.usbInterface == null)
    		this.usbInterface = device.getInterface(0);
    	if (!this.deviceConnection.claimInterface(this.usbInterface, true)) {
    	    statusMessage = "Claim interface failed";
    	    return 0;
    	}
    	this.outEndpoint = this.usbInterface.getEndpoint(0);
		
    	// A reader starts transferring once its interface, connection and endpoint are all
    	// non-null, since its loop idles until then.
    	if(dataReader != null) {
    		dataReader.usbInterface = this.usbInterface;		
    		dataReader.connection = this.deviceConnection;
    		dataReader.endpoint = this.usbInterface.getEndpoint(1);
    	}
		
    	if(videoReader != null) {
	        videoReader.usbInterface = this.usbInterface;		
	        videoReader.connection = this.deviceConnection;
	        videoReader.endpoint = this.usbInterface.getEndpoint(2);
    	}

    	statusMessage = "USB device Ready";
    	return 1;
    }
    
	//-----------------------------------------------------
    // shutdown connection
    
	int disconnect() {
		statusMessage = "USB device not found";
		// Readers are stopped before the interface is released; each stopReading waits up to 5
		// seconds and clears the reader's USB fields.
		if(videoReader != null) {
			videoReader.stopReading();
		}
		if(dataReader != null) {
			dataReader.stopReading();		
		}
		outEndpoint = null;
		
		if (deviceConnection != null) {
			if (usbInterface != null) {
				this.deviceConnection.releaseInterface(usbInterface);
			}
			deviceConnection.close();
			deviceConnection = null;
		}
		usbInterface = null;
		// permission has to be requested again on the next connect
		permissionState = 0; 
		
		// connect() registered the receiver only when it set permissionIntent.
		if (permissionIntent != null)
			this.context.unregisterReceiver(permissionReceiver);
		permissionIntent = null;
		usbManager = null;
		
		return 1;
	}
    
	int closeDevice() {
		// Command 2 is sent while the connection is still open. Both readers must already exist,
		// as run() makes them; they keep running and idle once their fields are cleared. Unlike
		// disconnect, the receiver and permission state are left as they are.
		this.sendCommand(2);
		if (deviceConnection != null && usbInterface != null) {
			
			dataReader.usbInterface = null;
			videoReader.usbInterface = null;
			this.deviceConnection.releaseInterface(this.usbInterface);
			deviceConnection.close();					
			dataReader.connection = null;
			videoReader.connection = null;					
			dataReader.endpoint = null;
			videoReader.endpoint = null;
    
		    usbInterface = null;
		    deviceConnection = null;
		}
		
		return 1;
	}
	
	int startStreaming() {
		// Returns 1 even when sendCommand sent nothing because no device is connected.
		this.sendCommand(1);		
		return 1;
	}
	
	//-----------------------------------------------------
    // the thread run
	
	@Override
	public void run() {
		super.run();
		Thread.currentThread().setName("Message Handler");
		Looper.prepare();
		messageHandler = new MessageHandler(this);
		try {
			if (dataReader == null) {
				dataReader = new DataPipeReader();					
				dataReader.start();
			}
			if (videoReader == null) {
				videoReader = new VideoPipeReader();
				videoReader.start();
			}
			
			synchronized (this) {
				looper = Looper.myLooper();
				this.notifyAll();
			}
			
			Looper.loop();

		} catch (Exception e) {
		}
	}
}
