/*
 * Holds a device's identity and version details; strings start empty and every number, including
 * the type char, starts at zero.
 */
package com.galvodor.quicklink;

//-----------------------------------------------------------------------------
// Device Info

class DeviceInfo {
	String serialNumber = new String();
	String modelName = new String();
	String firmwareVersion = new String();
	int versionMajor = 0;
	int versionMinor = 0;
	int versionPatch = 0;
	int versionBuild = 0;
	char deviceType = 0;
}
