/*
 * Holds one of five calibration target states as a ClampedInt and defaults to NO_DATA.
 * QLCalibration.getTargetStatus builds one from the device's reply.
 */
package com.galvodor.quicklink;

public class QLCalibrationTargetStatus extends ClampedInt {

  public final static int OK = 0;
  public final static int CALIBRATING = 1;
  public final static int NO_LEFT_DATA = 2;
  public final static int NO_RIGHT_DATA = 3;
  public final static int NO_DATA = 4;

  public QLCalibrationTargetStatus() {

    this(NO_DATA);
  }

  public QLCalibrationTargetStatus(int value) {

    super(OK, NO_DATA, NO_DATA);
    set(value);
  }

  public QLCalibrationTargetStatus(QLCalibrationTargetStatus value) {

    super(value);
  }

  @Override
  public String toString() {

    String typeStr;

    // Each constant maps to its qualified name; any other stored value falls to the default branch
    // and prints the superclass text followed by " - INVALID!".
    switch (get()) {
      case OK:
        typeStr = "QLCalibrationTargetStatus.OK";
        break;
      case CALIBRATING:
        typeStr = "QLCalibrationTargetStatus.CALIBRATING";
        break;
      case NO_LEFT_DATA:
        typeStr = "QLCalibrationTargetStatus.NO_LEFT_DATA";
        break;
      case NO_RIGHT_DATA:
        typeStr = "QLCalibrationTargetStatus.NO_RIGHT_DATA";
        break;
      case NO_DATA:
        typeStr = "QLCalibrationTargetStatus.NO_DATA";
        break;
      default:
        typeStr = super.toString() + " - INVALID!";
        break;
    }
    return typeStr;
  }
}
