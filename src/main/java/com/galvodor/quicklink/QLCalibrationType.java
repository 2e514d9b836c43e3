/*
 * Selects one of three calibration types and defaults to T_16; QLCalibration.start sends its get()
 * value to the device.
 */
package com.galvodor.quicklink;

public class QLCalibrationType extends ClampedInt {

  public final static int T_5 = 0;
  public final static int T_9 = 1;
  public final static int T_16 = 2;

  public QLCalibrationType() {

    this(T_16);
  }

  public QLCalibrationType(int value) {

    super(T_5, T_16, T_16);
    set(value);
  }

  public QLCalibrationType(QLCalibrationType value) {

    super(value);
  }

  @Override
  public String toString() {

    String typeStr;

    // Unknown values print the superclass text marked INVALID instead of a constant name.
    switch (get()) {
      case T_5:
        typeStr = "QLCalibrationType.T_5";
        break;
      case T_9:
        typeStr = "QLCalibrationType.T_9";
        break;
      case T_16:
        typeStr = "QLCalibrationType.T_16";
        break;
      default:
        typeStr = super.toString() + " - INVALID!";
        break;
    }
    return typeStr;
  }
}
