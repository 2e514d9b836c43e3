/*
 * Wraps a mutable boolean so several holders can share and change one flag; equality and hashing
 * depend only on that value, and an extra equals overload compares it with a plain boolean.
 */
package com.galvodor.quicklink;

public class QLBoolean {

  private boolean value;

  public QLBoolean(boolean value) {

    this.value = value;
  }

  public QLBoolean() {

    this(false);
  }

  public QLBoolean(QLBoolean qlb) {

    this(qlb.value);
  }

  public boolean get() {

    return value;
  }

  public void set(boolean value) {

    this.value = value;
  }

  public boolean equals(boolean that) {

    return this.value == that;
  }

  @Override
  public int hashCode() {

    final int prime = 31;
    int result = 1;
    // True hashes to 31 + 1231 = 1262 and false to 31 + 1237 = 1268.
    result = prime * result + (value ? 1231 : 1237);
    return result;
  }

  @Override
  public boolean equals(Object obj) {

    if (this == obj) {
      return true;
    }
    if (obj == null) {
      return false;
    }
    if (getClass() != obj.getClass()) {
      return false;
    }
    QLBoolean other = (QLBoolean) obj;
    if (value != other.value) {
      return false;
    }
    return true;
  }

  @Override
  public String toString() {

    return Boolean.toString(value);
  }
}
