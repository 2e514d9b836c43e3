package com.galvodor.quicklink;

/**
 * The type of gaze point filtering used by the device.
 */
public class QLDeviceGazePointFilterMode extends ClampedInt {

	/**
	 * No filtering.
	 */
	public static final int NONE = 0x0000000000000000;

	/**
	 * Median over a number of frames.
	 */
	public static final int MEDIAN_FRAMES = 0x0000000000000001;

	/**
	 * Median over a time span.
	 */
	public static final int MEDIAN_TIME = 0x0000000000000002;

	/**
	 * Heuristic filter over a number of frames.
	 */
	public static final int HEURISTIC_FRAMES = 0x0000000000000003;

	/**
	 * Heuristic filter over a time span.
	 */
	public static final int HEURISTIC_TIME = 0x0000000000000004;

	/**
	 * Weighted with the previous frame.
	 */
	public static final int WEIGHTED_PREVIOUS_FRAME = 0x0000000000000005;

	/**
	 * Constructor; the value is WEIGHTED_PREVIOUS_FRAME.
	 */
	public QLDeviceGazePointFilterMode() {
		this(WEIGHTED_PREVIOUS_FRAME);
	}

	/**
	 * Constructor.
	 * 
	 * @param value
	 *            - Value to initialize to, should be within the clamped range.
	 */
	public QLDeviceGazePointFilterMode(int value) {
		// Clamped to the range NONE through WEIGHTED_PREVIOUS_FRAME, and the fallback is
		// WEIGHTED_PREVIOUS_FRAME, not NONE.
		super(NONE, WEIGHTED_PREVIOUS_FRAME, WEIGHTED_PREVIOUS_FRAME);
		set(value);
	}

	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public QLDeviceGazePointFilterMode(QLDeviceGazePointFilterMode other) {
		super(other);
	}

	/**
	 * Return string version of value.
	 */
	@Override
	public String toString() {
		String returnStr = null;

		switch (this.get()) {
		case NONE:
			returnStr = "QLDeviceGazePointFilterMode.NONE";
			break;

		case MEDIAN_FRAMES:
			returnStr = "QLDeviceGazePointFilterMode.MEDIAN_FRAMES";
			break;

		case MEDIAN_TIME:
			returnStr = "QLDeviceGazePointFilterMode.MEDIAN_TIME";
			break;

		case HEURISTIC_FRAMES:
			returnStr = "QLDeviceGazePointFilterMode.HEURISTIC_FRAMES";
			break;

		case HEURISTIC_TIME:
			returnStr = "QLDeviceGazePointFilterMode.HEURISTIC_TIME";
			break;

		case WEIGHTED_PREVIOUS_FRAME:
			returnStr = "QLDeviceGazePointFilterMode.WEIGHTED_PREVIOUS_FRAME";
			break;

		default:
			// Reached only when the stored value is outside the six named constants; a new mode
			// needs its own case here.
			returnStr = super.toString() + " - INVALID!";
			break;
		}

		return returnStr;
	}
}
