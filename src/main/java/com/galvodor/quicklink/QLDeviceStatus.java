package com.galvodor.quicklink;

/**
 * Represents the status of a device.
 */
public class QLDeviceStatus extends ClampedInt {
	
	/**
	 * The device is not available.
	 */
	public static final int UNAVAILABLE = 0x0000000000000000;

	/**
	 * The device is stopped.
	 */
	public static final int STOPPED = 0x0000000000000001;

	/**
	 * The device is initialized.
	 */
	public static final int INITIALIZED = 0x0000000000000002;
	 
	/**
	 * The device is started.
	 */
	public static final int STARTED = 0x0000000000000003;

	/**
	 * Default Constructor; the value is UNAVAILABLE.
	 */
	public QLDeviceStatus() {
		this(UNAVAILABLE);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param value - Value to initialize to, should be within the clamped range.
	 */
	public QLDeviceStatus(int value) {
		// Clamped to the range UNAVAILABLE through STARTED, with UNAVAILABLE as the fallback, the
		// same state shutdown and tryReconnect set.
		super(UNAVAILABLE, STARTED, UNAVAILABLE);
		set(value);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public QLDeviceStatus(QLDeviceStatus other) {
		super(other);
	}
	
	/**
	 * Return string version of value.
	 */
	@Override
	public String toString() {
		String returnStr = null;
		
		switch(this.get()) {
			case UNAVAILABLE:
				returnStr = "QLDeviceStatus.UNAVAILABLE";
				break;
				
			case STOPPED:
				returnStr = "QLDeviceStatus.STOPPED";
				break;
				
			case INITIALIZED:
				returnStr = "QLDeviceStatus.INITIALIZED";
				break;
				
			case STARTED:
				returnStr = "QLDeviceStatus.STARTED";
				break;
				
			default:
				// Reached only when the stored value is outside the four named statuses.
				returnStr = super.toString() + " - INVALID!";
				break;
		}	
		
		return returnStr;
	}
}
