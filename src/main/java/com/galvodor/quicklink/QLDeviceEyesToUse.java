package com.galvodor.quicklink;

/**
 * Which eyes the device uses.
 */
public class QLDeviceEyesToUse extends ClampedInt {

	/**
	 * Left eye only.
	 */
	public static final int LEFT = 0x0000000000000000;

	/**
	 * Right eye only.
	 */
	public static final int RIGHT = 0x0000000000000001;

	/**
	 * Left or right eye.
	 */
	public static final int LEFT_OR_RIGHT = 0x0000000000000002;

	/**
	 * Left and right eyes.
	 */
	public static final int LEFT_AND_RIGHT = 0x0000000000000003;

	/**
	 * Constructor; the value is LEFT_OR_RIGHT.
	 */
	public QLDeviceEyesToUse() {
		this(LEFT_OR_RIGHT);
	}

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            - Value to initialize to, should be within the clamped range.
	 */
	public QLDeviceEyesToUse(int value) {
		// Clamped to the range LEFT through LEFT_AND_RIGHT, with LEFT_OR_RIGHT as the fallback
		// value.
		super(LEFT, LEFT_AND_RIGHT, LEFT_OR_RIGHT);
		set(value);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public QLDeviceEyesToUse(QLDeviceEyesToUse other) {
		// Copies the value and range of other, which must not be null.
		super(other);
	}

	/**
	 * Return string version of value.
	 */
	@Override
	public String toString() {
		String returnStr = null;

		switch (this.get()) {
		case LEFT:
			returnStr = "QLDeviceEyesToUse.LEFT";
			break;

		case RIGHT:
			returnStr = "QLDeviceEyesToUse.RIGHT";
			break;

		case LEFT_OR_RIGHT:
			returnStr = "QLDeviceEyesToUse.LEFT_OR_RIGHT";
			break;

		case LEFT_AND_RIGHT:
			returnStr = "QLDeviceEyesToUse.LEFT_AND_RIGHT";
			break;

		default:
			// Reached only when the stored value is outside the four named constants.
			returnStr = super.toString() + " - INVALID!";
			break;
		}

		return returnStr;
	}
}
