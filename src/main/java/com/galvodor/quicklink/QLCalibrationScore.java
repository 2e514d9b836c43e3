/*
 * Mutable x, y and score of one target, filled by QLCalibration.getScoring; the copy constructor
 * duplicates all three.
 */
package com.galvodor.quicklink;

public class QLCalibrationScore {

  public float x;
  public float y;
  public float score;

  public QLCalibrationScore() {

    x = 0.0F;
    y = 0.0F;
    score = 0.0F;
  }

  public QLCalibrationScore(QLCalibrationScore rhs) {

    x = rhs.x;
    y = rhs.y;
    score = rhs.score;
  }

}
