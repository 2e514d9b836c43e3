/*
 * One calibration target's position; index is package-private, so package code such as getTargets
 * sets it.
 */
package com.galvodor.quicklink;

public class QLCalibrationTarget {

  int index;
  public float x;
  public float y;

  public QLCalibrationTarget() {

    index = 0;
    x = 0.0F;
    y = 0.0F;
  }

  public QLCalibrationTarget(QLCalibrationTarget rhs) {

    index = rhs.index;
    x = rhs.x;
    y = rhs.y;
  }
}
