package com.galvodor.quicklink;

/** Simple class to store X,Y pairs of doubles. */
public class QLXYPairDouble {
    /**
     * Coordinates with no unit fixed here; the unit is given by the field that holds the pair.
     */
    public double x;
    public double y;

    public QLXYPairDouble() {
        x = 0.0;
        y = 0.0;
    }

    /**
     * Copies both coordinates, so the copy is independent.
     */
    public QLXYPairDouble(QLXYPairDouble qlxypd) {
        x = qlxypd.x;
        y = qlxypd.y;
    }

}
