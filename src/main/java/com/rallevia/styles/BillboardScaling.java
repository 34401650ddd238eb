/*
 * Lists the three billboard scaling modes and ties each to an integer used by native code;
 * swigToEnum maps such an integer back to a constant. Argument-less constants get 0, 1 and 2 in
 * declaration order from the counter in BillboardScaling$SwigNext.
 */
package com.rallevia.styles;

/**
 * Type of scaling to apply to a billboard.
*/
public enum BillboardScaling {

  BILLBOARD_SCALING_WORLD_SIZE,
  
  BILLBOARD_SCALING_SCREEN_SIZE,
  
  BILLBOARD_SCALING_CONST_SCREEN_SIZE;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Index lookup first, then a full scan, then IllegalArgumentException; for example 2 returns
   * BILLBOARD_SCALING_CONST_SCREEN_SIZE directly, while 7 throws.
   */
  public static BillboardScaling swigToEnum(int swigValue) {
    BillboardScaling[] swigValues = BillboardScaling.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (BillboardScaling swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + BillboardScaling.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private BillboardScaling() {
    // The counter sits outside the enum because enum constructors may not touch the enum's own
    // static fields.
    this.swigValue = BillboardScaling$SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private BillboardScaling(int swigValue) {
    this.swigValue = swigValue;
    BillboardScaling$SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private BillboardScaling(BillboardScaling swigEnum) {
    this.swigValue = swigEnum.swigValue;
    BillboardScaling$SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;
}
