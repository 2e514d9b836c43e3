/*
 * Bundles one frame's image, per-eye data, weighted gaze point and device readings. Copies made
 * through set or the copy constructor share the nested objects and device with the source instead
 * of duplicating them.
 */
package com.galvodor.quicklink;

public class QLFrameData {
    public QLImageData   imageData;
    public QLEyeData     leftEye;
    public QLEyeData     rightEye;
    public QLWeightedGazePoint weightedGazePoint;
    public double        focus;
    public double        distance;
    public int           bandwidth;
    public QLDevice      device;

    public QLFrameData() {
        imageData = new QLImageData();
        leftEye = new QLEyeData();
        rightEye = new QLEyeData();
        weightedGazePoint = new QLWeightedGazePoint();
        focus = 0.0;
        distance = 0.0;
        bandwidth = 0;
        // device stays null until a caller assigns one, while every other field gets a fresh empty
        // object or zero.
        device = null;
    }
    
    public QLFrameData(QLFrameData qlfd) {
        set(qlfd);
    }
    
    public void set(QLFrameData qlfd) {
        imageData = qlfd.imageData;
        leftEye = qlfd.leftEye;
        rightEye = qlfd.rightEye;
        weightedGazePoint = qlfd.weightedGazePoint;
        focus = qlfd.focus;
        distance = qlfd.distance;
        bandwidth = qlfd.bandwidth;
        device = qlfd.device;
    }
}
