package com.galvodor.quicklink;

/** Represents a rectangle with ints for coordinates */
public class QLRectInt {
    /** X location of the upper left corner of the rectangle */
    public int x;
    /** Y location of the upper left corner of the rectangle */
    public int y;
    /** Width of the rectangle */
    public int width;
    /** Height of the rectangle */
    public int height;
    
    /**
     * Starts as an empty rectangle at the origin.
     */
    public QLRectInt() {
        x = 0;
        y = 0;
        width = 0;
        height = 0;
    }
    
    /**
     * All fields are primitives, so this is a full independent copy.
     */
    public QLRectInt(QLRectInt qlri) {
        x = qlri.x;
        y = qlri.y;
        width = qlri.width;
        height = qlri.height;
    }

}
