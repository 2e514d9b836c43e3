/*
 * Holds an indicator mode from OFF (0) to RIGHT_EYE_STATUS_FILTERED (5) in a ClampedInt bounded by
 * those two constants, with toString naming each mode.
 */
package com.galvodor.quicklink;

public class QLIndicatorMode extends ClampedInt {
    /**
     * The modes run without gaps from 0 to 5, and the first and last serve as the constructor's
     * bounds, so a mode added beyond 5 also needs the upper bound passed there changed.
     */
    public static final int OFF = 0;
    public static final int ON = 1;
    public static final int LEFT_EYE_STATUS = 2;
    public static final int RIGHT_EYE_STATUS = 3;
    public static final int LEFT_EYE_STATUS_FILTERED = 4;
    public static final int RIGHT_EYE_STATUS_FILTERED = 5;
    
    public QLIndicatorMode() {
        this(OFF);
    }
    
    public QLIndicatorMode(int i) {
        super(OFF, RIGHT_EYE_STATUS_FILTERED, OFF);
        set(i);
    }
    
    public QLIndicatorMode(QLIndicatorMode qlim) {
        super(qlim);
    }
    
    @Override
    public String toString() {
        String str;
        switch(get()) {
          case OFF:
              str = "QLIndicatorMode.OFF"; 
              break;
          case ON:
              str = "QLIndicatorMode.ON";
              break;
          case LEFT_EYE_STATUS:
              str = "QLIndicatorMode.LEFT_EYE_STATUS"; 
              break;
          case RIGHT_EYE_STATUS:
              str = "QLIndicatorMode.RIGHT_EYE_STATUS"; 
              break;
          case LEFT_EYE_STATUS_FILTERED:
              str = "QLIndicatorMode.LEFT_EYE_STATUS_FILTERED"; 
              break;
          case RIGHT_EYE_STATUS_FILTERED:
              str = "QLIndicatorMode.RIGHT_EYE_STATUS_FILTERED"; 
              break;
          // Any value outside 0 to 5, such as 6, prints the parent's text plus " - INVALID!".
          default:
              str = super.toString() + " - INVALID!";
        }
          return str;
    }

}
