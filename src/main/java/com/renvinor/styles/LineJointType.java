/*
 * Line joint types with int codes shared with native code; codes come from LineJointType$SwigNext
 * in declaration order, so NONE is 0, STRAIGHT 1 and ROUND 2.
 */
package com.renvinor.styles;

public enum LineJointType {
  LINE_JOINT_TYPE_NONE, 
  LINE_JOINT_TYPE_STRAIGHT, 
  LINE_JOINT_TYPE_ROUND;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Index lookup first, then a full scan, then IllegalArgumentException; for example 2 returns
   * LINE_JOINT_TYPE_ROUND directly, while -1 skips to the scan and throws.
   */
  public static LineJointType swigToEnum(int swigValue) {
    LineJointType[] swigValues = LineJointType.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (LineJointType swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + LineJointType.class + " with value " + swigValue);
  }

  /**
   * Assigns the next counter value, so codes follow declaration order.
   */
  @SuppressWarnings("unused")
  private LineJointType() {
    this.swigValue = LineJointType$SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private LineJointType(int swigValue) {
    this.swigValue = swigValue;
    LineJointType$SwigNext.next = swigValue+1;
  }

  /**
   * Copies another constant's code and continues counting after it.
   */
  @SuppressWarnings("unused")
  private LineJointType(LineJointType swigEnum) {
    this.swigValue = swigEnum.swigValue;
    LineJointType$SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;
}
