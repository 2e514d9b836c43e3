package com.galvodor.quicklink;

/**
 * The gain mode of the device.
 */
public class QLDeviceGainMode extends ClampedInt {

	/**
	 * Automatic gain mode.
	 */
	public static final int AUTO = 0x0000000000000000;

	/**
	 * Manual gain mode.
	 */
	public static final int MANUAL = 0x0000000000000001;

	/**
	 * Constructor; the value is AUTO.
	 */
	public QLDeviceGainMode() {
		this(AUTO);
	}

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            - Value to initialize to, should be within the clamped range.
	 */
	public QLDeviceGainMode(int value) {
		// Clamped to the range AUTO through MANUAL, with AUTO as the fallback value.
		super(AUTO, MANUAL, AUTO);
		set(value);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public QLDeviceGainMode(QLDeviceGainMode other) {
		super(other);
	}

	@Override
	public String toString() {
		String returnStr = null;

		switch (this.get()) {
		case AUTO:
			returnStr = "QLDeviceGainMode.AUTO";
			break;

		case MANUAL:
			returnStr = "QLDeviceGainMode.MANUAL";
			break;

		default:
			// Reached only for a value other than AUTO or MANUAL.
			returnStr = super.toString() + " - INVALID!";
			break;
		}

		return returnStr;
	}
}
