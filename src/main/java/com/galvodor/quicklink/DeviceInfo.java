package com.galvodor.quicklink;

//-----------------------------------------------------------------------------
// Device Info

class DeviceInfo {
	String serialNumber = new String();
	String modelName = new String();
	String firmwareVersion = new String();
	int code1 = 0;
	int code2 = 0;
	int code3 = 0;
	int code4 = 0;
	char code5 = 0;
}
