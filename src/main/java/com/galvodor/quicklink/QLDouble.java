package com.galvodor.quicklink;

/**
 * A wrapper for a double.  Allows doubles to be "referenced" rather than copied.  This is 
 * useful for passing doubles to functions by reference so that those functions can alter the
 * arguments.
 */
public class QLDouble {

    private double value;
    
    public QLDouble() {
        this(0.0);
    }
    
    public QLDouble(double d) {
        value = d;
    }
    
    public QLDouble(QLDouble qld) {
        this(qld.value);
    }

    /**
     * Compares bit patterns, not with ==, so NaN equals NaN and 0.0 differs from -0.0, matching
     * equals(Object).
     */
    public boolean equals(double d) {
        return Double.doubleToLongBits(value) == Double.doubleToLongBits(d);
    }

    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        
        if(this == obj) {
            result = true;
        } else if(obj == null) {
            result = false;
        } else if(getClass() != obj.getClass()) {
            result = false;
        } else {
            QLDouble other = (QLDouble) obj;
            // Bitwise comparison keeps equals consistent with hashCode, which hashes the same bit
            // pattern.
            if(Double.doubleToLongBits(value) !=  Double.doubleToLongBits(other.value)) {
                result = false;
            }
        }
        return result;
    }

    public double get() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        long tmp = Double.doubleToLongBits(value);
        // Folds the 64-bit pattern into 32 bits by XOR-ing the high half into the low half; equal
        // values by equals always give equal hashes.
        return prime + (int)(tmp ^ (tmp >>> 32));
    }
    
    public void set(double d) {
        this.value = d;
    }
    
    @Override
    public String toString() {
        return Double.toString(value);
    }
}
