/*
 * Checks the enum-like value classes and QLColor. The value classes clamp out-of-range numbers (99
 * becomes STARTED, -3 becomes SUCCESS), copy through their copy constructors and print as
 * "Class.NAME". QLColor packs four 8-bit channels into one number.
 */
package com.galvodor.quicklink;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ValueTypesTest {

	@Test
	public void clampedValuesClampCopyWithTheirRangeAndPrintTheirNames() {
		assertEquals(QLDeviceStatus.STARTED, new QLDeviceStatus(99).get());
		assertEquals(QLError.SUCCESS, new QLError(-3).get());

		QLError copy = new QLError(new QLError(QLError.FILE_IO));
		assertEquals(QLError.FILE_IO, copy.get());
		copy.set(QLError.TIMEOUT);
		assertEquals("QLError.TIMEOUT", copy.toString());
		// set clamps as well: 42 is beyond the range and gives FILE_IO.
		copy.set(42);
		assertEquals(QLError.FILE_IO, copy.get());
		assertEquals(QLEyeType.RIGHT, new QLEyeType(new QLEyeType(QLEyeType.RIGHT)).get());
		assertEquals("QLDeviceStatus.INITIALIZED", new QLDeviceStatus(new QLDeviceStatus(2)).toString());

		// CALIBRATION_NOT_STARTED prints as CALIBRATION_NOT_INITIALIZED, so a printed name need
		// not match the constant's name.
		assertEquals("QLError.CALIBRATION_NOT_INITIALIZED", new QLError(QLError.CALIBRATION_NOT_STARTED).toString());
		assertEquals("QLIndicatorMode.RIGHT_EYE_STATUS_FILTERED", new QLIndicatorMode(9).toString());
		assertEquals("QLCalibrationType.T_9", new QLCalibrationType(QLCalibrationType.T_9).toString());
	}

	@Test
	public void colorPacksRedGreenBlueAndIntensity() {
		QLColor color = new QLColor(1, 2, 3, 4);
		assertEquals(0x01020304L, color.get());
		// setGreen keeps only the low eight bits: 0x1FF becomes 0xFF, giving 0x01FF0304.
		color.setGreen(0x1FF);
		assertEquals(0x01FF0304L, color.get());
		assertEquals(1, color.getRed());
		assertEquals(0xFF, color.getGreen());
		assertEquals(3, color.getBlue());
		assertEquals(4, color.getIntensity());
		assertEquals("[0x01FF0304] - r(1) g(255) b(3) i(4) ", color.toString());
	}
}
