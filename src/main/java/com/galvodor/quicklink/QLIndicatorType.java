/*
 * Selects the LEFT (0) or RIGHT (1) indicator, stored in a ClampedInt bounded by those two
 * constants, with LEFT as the third argument and the no-argument value.
 */
package com.galvodor.quicklink;

public class QLIndicatorType extends ClampedInt {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;

    public QLIndicatorType() {
        this(LEFT);
    }

    public QLIndicatorType(int i) {
        super(LEFT, RIGHT, LEFT);
        set(i);
    }
    
    public QLIndicatorType(QLIndicatorType qlit) {
        super(qlit);
    }

    @Override
    public String toString() {
        String str;
        switch(get()) {
          case LEFT:
              str = "QLIndicatorType.LEFT"; 
              break;
          case RIGHT:
              str = "QLIndicatorType.RIGHT"; 
              break;
          // Values other than 0 or 1 print the parent's text with " - INVALID!" appended.
          default:
              str = super.toString() + " - INVALID!";
        }
        return str;
    }
}
