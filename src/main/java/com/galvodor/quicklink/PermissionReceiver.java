/*
 * Answers the USB permission broadcast by setting the owner's permissionState to 1 when granted
 * and 0 otherwise, which ends the owner's connect() loop that sleeps while the state is negative;
 * other actions are ignored.
 */
package com.galvodor.quicklink;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;

//-----------------------------------------------------------------------------
// Permission Receiver

class PermissionReceiver extends BroadcastReceiver {
	final UsbConnectionThread owner;
	PermissionReceiver(UsbConnectionThread owner) {
		super();
		this.owner = owner;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if("com.galvodor.quicklink.USB_PERMISSION".equals(intent.getAction())) {
			if(intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false)) {
				owner.permissionState = 1;
			} else {
				owner.permissionState = 0;
			}
		}
	}
}
