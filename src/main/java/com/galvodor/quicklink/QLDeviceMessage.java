package com.galvodor.quicklink;

/**
 * Kinds of messages sent by the device to the registered handler.
 */
public class QLDeviceMessage extends ClampedInt{

	/**
	 * No message.
	 */
	public static final int NONE = 0x0000000000000000;
	
	/**
	 * The status of the device has changed.
	 */
	public static final int STATUS =  0x0000000000000001;
	
	/**
	 * Constructor; the value is NONE.
	 */
	public QLDeviceMessage() {
		this(NONE);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param value - Value to initialize to, should be within the clamped range.
	 */
	public QLDeviceMessage(int value) {
		// Clamped to the range NONE through STATUS, with NONE as the fallback value.
		super(NONE, STATUS, NONE);
		set(value);
	}
	
	/**
	 * Copy constructor.
	 * 
	 * @param other
	 */
	public QLDeviceMessage(QLDeviceMessage other) {
		super(other);
	}
	
	/**
	 * Return string version of value.
	 */
	@Override
	public String toString() {
		String returnStr = null;
		
		switch(this.get()) {
			case NONE:
				returnStr = "QLDeviceMessage.NONE";
				break;
				
			case STATUS:
				returnStr = "QLDeviceMessage.STATUS";
				break;
				
			default:
				// Reached only for values other than NONE and STATUS.
				returnStr = super.toString() + " - INVALID!";
				break;
		}
		
		return returnStr;
	}
}
