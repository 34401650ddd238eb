/*
 * Lists the three ways a billboard can be oriented and ties each to an integer used by native
 * code; swigToEnum turns such an integer back into a constant. Constants declared without
 * arguments get 0, 1 and 2 in declaration order from the counter in BillboardOrientation$SwigNext.
 */
package com.rallevia.styles;

/**
 * Type of billboard orientation.
*/
public enum BillboardOrientation {

  BILLBOARD_ORIENTATION_FACE_CAMERA,
  
  BILLBOARD_ORIENTATION_FACE_CAMERA_GROUND,
  
  BILLBOARD_ORIENTATION_GROUND;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, then scans every constant, and throws
   * IllegalArgumentException if none matches; for example 1 hits the fast path and returns
   * BILLBOARD_ORIENTATION_FACE_CAMERA_GROUND, while 3 or -1 throws.
   */
  public static BillboardOrientation swigToEnum(int swigValue) {
    BillboardOrientation[] swigValues = BillboardOrientation.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (BillboardOrientation swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + BillboardOrientation.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private BillboardOrientation() {
    // Takes the next counter value and advances it; the counter lives in another class because an
    // enum constructor may not read the enum's own static fields.
    this.swigValue = BillboardOrientation$SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private BillboardOrientation(int swigValue) {
    this.swigValue = swigValue;
    // Constants declared after one with an explicit value continue counting from value+1.
    BillboardOrientation$SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private BillboardOrientation(BillboardOrientation swigEnum) {
    this.swigValue = swigEnum.swigValue;
    BillboardOrientation$SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;
}
