/*
 * Keeps an integer inside an inclusive range: every value passed to set is clamped before the
 * QLInt base stores it.
 */
package com.galvodor.quicklink;

//----------------------------------------------------------------
// Clamped Int

class ClampedInt extends QLInt {
	private int min;
	private int max;

	ClampedInt(int minimum, int maximum, int initial) {
		min = minimum;
		max = maximum;
		set(initial);
	}

	/**
	 * Copies the range as well as the value.
	 */
	ClampedInt(ClampedInt other) {
		min = other.min;
		max = other.max;
		set(other);
	}

	@Override
	public void set(int n) {
		// With min 0 and max 10, set(-3) stores 0 and set(15) stores 10.
		super.set(Math.min(Math.max(min, n), max));
	}

	public void set(ClampedInt other) {
		set(other.get());
	}
}
