package com.galvodor.quicklink;

/**
 * A wrapper for a float.  Allows floats to be "referenced" rather than copied.  This is 
 * useful for passing floats to functions by reference so that those functions can alter the
 * arguments.
 */
public class QLFloat {

    private float value;
    
    public QLFloat() {
        this(0.0f);
    }
    
    public QLFloat(float f) {
        value = f;
    }
    
    public QLFloat(QLFloat qlf) {
        this(qlf.value);
    }
    
    /**
     * Compares bit patterns, so NaN equals NaN and 0.0f differs from -0.0f, consistent with
     * hashCode.
     */
    public boolean equals(float f) {
        return Float.floatToIntBits(value) == Float.floatToIntBits(f);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result;
        if(this == obj) {
            result = true;
        } else if(obj == null) {
            result = false;
        } else if(getClass() != obj.getClass()) {
            result = false;
        } else {
            QLFloat other = (QLFloat) obj;
            if(Float.floatToIntBits(value) !=  Float.floatToIntBits(other.value)) {
                result = false;
            } else {
                result = true;
            }
        }
        return result;
    }

    public float get() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Adding the int bit pattern to 31 may overflow and wrap, which is harmless for a hash;
        // equal values always hash the same.
        return prime + Float.floatToIntBits(value);
    }
    
    public void set(float f) {
        this.value = f;
    }
    
    @Override
    public String toString() {
        return Float.toString(value);
    }
}
