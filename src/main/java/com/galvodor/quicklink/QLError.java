/*
 * Holds a device error code as an integer inside a ClampedInt bounded by SUCCESS and FILE_IO, with
 * a constant naming each code and toString turning the current code into a readable label.
 */
package com.galvodor.quicklink;

public class QLError extends ClampedInt {
    
    /**
     * The codes run without gaps from 0 to 10, and the constructor uses the first and last as its
     * bounds, so a code added past FILE_IO falls outside that range unless the bound passed below
     * changes too.
     */
    public static final int SUCCESS = 0;
    public static final int DEVICE_IO = 1;
    public static final int DEVICE_NOT_STARTED = 2;
    public static final int DEVICE_IO_TIMEOUT = 3;
    public static final int INTERNAL = 4;
    public static final int TIMEOUT = 5;
    public static final int INTERNAL_TIMEOUT = 6;
    public static final int INPUT_INVALID = 7;
    public static final int CALIBRATION_NOT_STARTED = 8;
    public static final int UNSUPPORTED_ACTION = 9;
    public static final int FILE_IO = 10;
    
    public QLError() {
        this(SUCCESS);
    }

    /**
     * Passes SUCCESS and FILE_IO as the range and SUCCESS as the third argument, then stores i
     * through set rather than assigning it, so it goes through ClampedInt's own handling.
     */
    public QLError(int i) {
        super(SUCCESS,FILE_IO,SUCCESS);
        set(i);
    }
    
    public QLError(QLError qle) {
        super(qle);
    }
    
    @Override
    public String toString() {
        String str;
        switch(get()) {
          case SUCCESS:
              str = "QLError.SUCCESS";
              break;
          case DEVICE_IO:
              str = "QLError.DEVICE_IO";
              break;
          case DEVICE_NOT_STARTED:
              str = "QLError.DEVICE_NOT_STARTED";
              break;
          case DEVICE_IO_TIMEOUT:
              str = "QLError.DEVICE_IO_TIMEOUT";
              break;
          case INTERNAL:
              str = "QLError.INTERNAL";
              break;
          case TIMEOUT:
              str = "QLError.TIMEOUT";
              break;
          case INTERNAL_TIMEOUT:
              str = "QLError.INTERNAL_TIMEOUT";
              break;
          case INPUT_INVALID:
              str = "QLError.INPUT_INVALID";
              break;
          case CALIBRATION_NOT_STARTED:
              str = "QLError.CALIBRATION_NOT_INITIALIZED";
              break;
          case UNSUPPORTED_ACTION:
              str = "QLError.UNSUPPORTED_ACTION";
              break;
          case FILE_IO:
              str = "QLError.FILE_IO";
              break;
          // A value matching no constant, for example 11, prints the parent's text followed by " -
          // INVALID!".
          default:
              str = super.toString() + " - INVALID!";
        }
        return str;
  }

}
