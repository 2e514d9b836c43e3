/*
 * Holds a combined gaze position with a validity flag and a weight for each eye. Every field is a
 * primitive, so the copy constructor yields a fully independent copy.
 */
package com.galvodor.quicklink;

public class QLWeightedGazePoint {
    public boolean valid;
    public double x;
    public double y;
    public double leftWeight;
    public double rightWeight;

    public QLWeightedGazePoint() {
        valid = false;
        x = 0.0;
        y = 0.0;
        leftWeight = 0.0;
        rightWeight = 0.0;
    }
    
    public QLWeightedGazePoint(QLWeightedGazePoint qlwgp) {
        valid = qlwgp.valid;
        x = qlwgp.x;
        y = qlwgp.y;
        leftWeight = qlwgp.leftWeight;
        rightWeight = qlwgp.rightWeight;
    }

}
