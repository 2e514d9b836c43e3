package com.galvodor.quicklink;

/**
 * A wrapper for a String.  Allows Strings to be "referenced" rather than copied.  This is 
 * useful for passing String to functions by reference so that those functions can alter the
 * arguments.
 */
public class QLString {

    private String value;

    /**
     * Starts as the empty string, not null.
     */
    public QLString() {
        this("");
    }

    public QLString(QLString qls) {
        this(qls.value);
    }

    public QLString(String s) {
        value = s;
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
            QLString other = (QLString) obj;
            // A null value never equals anything, including another null value, though identical
            // references still match.
            if(value == null) {
                result = false;
            } else if(other.value == null) {
                result = false;
            } else {
                if(!value.equals(other.value)) {
                    result = false;
                } else {
                    result = true;
                }
            }
        }
        return result;
    }

    public boolean equals(String s) {
        // Throws NullPointerException when the wrapped value is null.
        return value.equals(s);
    }

    public String get() {
        return value;
    }
    
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 0;
        // A null value hashes to 31.
        result = prime +  ((value == null) ? 0 : value.hashCode());
        return result;
    }
    
    public void set(String s) {
        this.value = s;
    }

    @Override
    public String toString() {
        // May return null when the wrapped value is null.
        return value;
    }
}
