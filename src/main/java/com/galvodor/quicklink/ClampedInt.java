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
	 * This copy constructor leaves min and max at 0, so every value copied in clamps to 0.
	 */
	ClampedInt(ClampedInt other) {
		set(other);
	}

	@Override
	public void set(int n) {
		super.set(Math.min(Math.max(min, n), max));
	}

	public void set(ClampedInt other) {
		set(other.get());
	}
}
