package com.galvodor.quicklink;

//-----------------------------------------------------------------------------
// Device Info

class DeviceInfo {
	String serialNumber = new String();
	String modelName = new String();
	String firmwareVersion = new String();
	char code1 = 0;
	char code2 = 0;
	char code3 = 0;
	char code4 = 0;
	char code5 = 0;
}
