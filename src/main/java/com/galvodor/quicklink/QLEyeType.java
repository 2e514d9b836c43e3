/*
 * Holds an eye choice of LEFT (0) or RIGHT (1) in a ClampedInt bounded by those two values, with
 * LEFT used by the no-argument constructor.
 */
package com.galvodor.quicklink;

public class QLEyeType extends ClampedInt {
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    
    public QLEyeType() {
        this(LEFT);
    }
    
    public QLEyeType(int i) {
        super(LEFT, RIGHT, LEFT);
        set(i);
    }
    
    public QLEyeType(QLEyeType qlet) {
        super(qlet);
    }
    
    @Override
    public String toString() {
        String str;
        switch(get()) {
          case LEFT:
              str = "QLEyeType.LEFT"; 
              break;
          case RIGHT:
              str = "QLEyeType.RIGHT"; 
              break;
          // Values other than 0 or 1 print the parent's text plus " - INVALID!".
          default:
              str = super.toString() + " - INVALID!";
        }
        return str;
    }

}
