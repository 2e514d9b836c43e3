package com.galvodor.quicklink;

/**
 * A wrapper for a int.  Allows ints to be "referenced" rather than copied.  This is 
 * useful for passing ints to functions by reference so that those functions can alter the
 * arguments.
 */
public class QLInt {

    private int value;
    
    public QLInt() {
        this(0);
    }
    
    public QLInt(int i) {
        value = i;
    }
    
    public QLInt(QLInt qli) {
        this(qli.value);
    }

    /**
     * Compares directly with the wrapped primitive, without boxing.
     */
    public boolean equals(int i) {
        return value == i;
    }

    /**
     * Requires the same concrete class, so a subclass instance never equals a QLInt.
     */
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
            QLInt other = (QLInt) obj;
            if(value !=  other.value) {
                result = false;
            }
        }
        return result;
    }

    public int get() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // 31 plus the value; overflow wraps, which is acceptable for a hash, and equal values
        // always hash the same.
        return prime + value;
    }

    public void set(int i) {
        this.value = i;
    }

    @Override
    public String toString() {
        return Integer.toString(value);
    }
}
