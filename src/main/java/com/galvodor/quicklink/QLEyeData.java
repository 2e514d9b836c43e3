package com.galvodor.quicklink;

public class QLEyeData {
    /** Was the eye found in this image? */
    public boolean found;
    /** Was the gaze location calculated (is it valid)? */
    public boolean calibrated;
    /** The apparent pupil diameter as reported by the device. */
    public double pupilDiameter;
    /** The center of the pupil in pixels */
    public QLXYPairDouble pupil;
    /** The center of the first glint in pixels */
    public QLXYPairDouble  glint0;
    /** The center of the second glint in pixels */
    public QLXYPairDouble  glint1;
    /** The point on the screen where the user is looking. */
    public QLXYPairDouble  gazePoint;
    
    /**
     * Every point is created non-null, so a fresh instance can be read without null checks.
     */
    public QLEyeData() {
        found = false;
        calibrated = false;
        pupilDiameter = 0.0;
        pupil = new QLXYPairDouble();
        glint0 = new QLXYPairDouble();
        glint1 = new QLXYPairDouble();
        gazePoint = new QLXYPairDouble();
    }

    /**
     * Shares the four point objects with the source rather than copying them, so changing a
     * coordinate through either object is seen by both.
     */
    public QLEyeData(QLEyeData eyeData) {
        found = eyeData.found;
        calibrated = eyeData.calibrated;
        pupilDiameter = eyeData.pupilDiameter;
        pupil = eyeData.pupil;
        glint0 = eyeData.glint0;
        glint1 = eyeData.glint1;
        gazePoint = eyeData.gazePoint;
    }
    
}
