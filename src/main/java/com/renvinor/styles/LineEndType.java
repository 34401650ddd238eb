/*
 * Line end types with int codes shared with native code; each constant's code comes from
 * LineEndType$SwigNext, so STRAIGHT is 0 and ROUND is 1.
 */
package com.renvinor.styles;

public enum LineEndType {
  LINE_END_TYPE_STRAIGHT, 
  LINE_END_TYPE_ROUND;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the code as an array index first, then scans all constants, then throws; for example 1
   * returns LINE_END_TYPE_ROUND and 2 throws IllegalArgumentException.
   */
  public static LineEndType swigToEnum(int swigValue) {
    LineEndType[] swigValues = LineEndType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LineEndType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LineEndType.class + " with value " + swigValue);
  }

  /**
   * Gives each constant the next counter value, in declaration order.
   */
  @SuppressWarnings("unused")
  private LineEndType() {
    this.swigValue = LineEndType$SwigNext.next++;
  }

  /**
   * Takes an explicit code and makes following no-argument constants continue from code+1.
   */
  @SuppressWarnings("unused")
  private LineEndType(int swigValue) {
    this.swigValue = swigValue;
    LineEndType$SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private LineEndType(LineEndType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    LineEndType$SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;
}
