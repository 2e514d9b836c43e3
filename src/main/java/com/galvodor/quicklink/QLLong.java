package com.galvodor.quicklink;

/**
 * A wrapper for a long.  Allows longs to be "referenced" rather than copied.  This is 
 * useful for passing longs to functions by reference so that those functions can alter the
 * arguments.
 */
public class QLLong {

    private long value;
    
    public QLLong() {
        this(0L);
    }
    
    public QLLong(long l) {
        value = l;
    }
    
    public QLLong(QLLong qll) {
        this(qll.value);
    }

    /**
     * Compares directly with the wrapped primitive, without boxing.
     */
    public boolean equals(long l) {
        return value == l;
    }

    /**
     * Requires the same concrete class; compares only the wrapped value.
     */
    @Override
    public boolean equals(Object obj) {
        boolean result = true;
        
        if(this == obj)
            result = true;
        else if(obj == null)
            result = false;
        else if(getClass() != obj.getClass())
            result = false;
        else {
            QLLong other = (QLLong) obj;
            if(value !=  other.value)
                result = false;
        }
        return result;
    }

    public long get() {
        return value;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // XOR of the high and low 32 bits, plus 31; e.g. a value of 1 hashes to 32.
        return prime + (int)(value ^ (value >>> 32));
    }

    public void set(long l) {
        this.value = l;
    }

    @Override
    public String toString() {
        return Long.toString(value);
    }
}
