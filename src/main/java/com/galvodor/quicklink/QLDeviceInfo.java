package com.galvodor.quicklink;

/**
 * Information about a QuickLink device.
 */
public class QLDeviceInfo {
	/**
	 * The width of the sensor.
	 */
	public int sensorWidth = 0;

	/**
	 * The height of the sensor.
	 */
	public int sensorHeight = 0;

	/**
	 * The serial number of the device.
	 */
	public String serialNumber = new String();
	
	/**
	 * The model name of the device.
	 */
	public String modelName = new String();

	/**
	 * The firmware version of the device.
	 */
	public String firmwareVersion;

	/**
	 * Constructor.
	 */
	public QLDeviceInfo() {

	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public QLDeviceInfo(QLDeviceInfo other) {
		sensorWidth = other.sensorWidth;
		sensorHeight = other.sensorHeight;
		// Strings are shared rather than copied, which is harmless because Java strings are
		// immutable.
		serialNumber = other.serialNumber;
		modelName = other.modelName;
		firmwareVersion = other.firmwareVersion;
	}
}
