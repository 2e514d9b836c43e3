/*
 * Packs a color into the inherited long, one byte each: red in bits 24-31, green 16-23, blue 8-15
 * and intensity 0-7. Each setter masks its argument to 8 bits, clears its own byte and adds the
 * new one.
 */
package com.galvodor.quicklink;

public class QLColor extends QLLong {

  /**
   * Calling all four setters fixes every byte whatever the starting value, since the masks also
   * drop bits above 31.
   */
  public QLColor() {

    set(0L, 0L, 0L, 0L);
  }

  public QLColor(long red, long green, long blue, long intensity) {

    set(red, green, blue, intensity);
  }

  public QLColor(QLColor value) {

    set(value);
  }

  public long getBlue() {

    return (get() >> 8) & 0xFF;
  }

  public long getGreen() {

    return (get() >> 16) & 0xFF;
  }

  public long getIntensity() {

    return get() & 0xFF;
  }

  public long getRed() {

    return (get() >> 24) & 0xFF;
  }

  /**
   * Example: set(0x12, 0x34, 0x56, 0x78) gives 0x12345678, and an argument of 0x1FF keeps only
   * 0xFF.
   */
  public void set(long red, long green, long blue, long intensity) {

    setRed(red);
    setGreen(green);
    setBlue(blue);
    setIntensity(intensity);
  }

  public void set(QLColor value) {

    set(value.get());
  }

  public void setBlue(long blue) {

    set((get() & 0xFFFF00FFL) + ((0xFF & blue) << 8));
  }

  public void setGreen(long green) {

    set((get() & 0xFF00FFFFL) + ((0xFF & green) << 16));
  }

  public void setIntensity(long intensity) {

    set((get() & 0xFFFFFF00L) + (0xFF & intensity));
  }

  public void setRed(long red) {

    set((get() & 0x00FFFFFF) + ((0xFF & red) << 24));
  }

  @Override
  public String toString() {

    // For 0x12345678 this prints "[0x12345678] - r(18) g(52) b(86) i(120) ", with a trailing
    // space.
    return String.format("[0x%08X] - ", get()) + String.format("r(%d) ", getRed()) + String.format("g(%d) ", getGreen()) + String.format("b(%d) ", getBlue()) + String.format("i(%d) ", getIntensity());
  }
}
