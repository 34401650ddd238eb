/*
 * Maps the two projection modes to integer codes shared with native code and back. Each constant
 * takes the next code from a counter when it is created, and swigToEnum turns a code back into its
 * constant.
 */
package com.rallevia.components;

public enum ProjectionMode {
  PROJECTION_MODE_ORTHOGONAL,
  PROJECTION_MODE_PERSPECTIVE;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the code as an array index first, which works while codes equal ordinals (0 and 1 here).
   * Otherwise it scans every constant. For example, code 7 matches neither constant and throws.
   */
  public static ProjectionMode swigToEnum(int swigValue) {
    ProjectionMode[] swigValues = ProjectionMode.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (ProjectionMode swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + ProjectionMode.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private ProjectionMode() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private ProjectionMode(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private ProjectionMode(ProjectionMode swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives outside the enum because enum constructors may not read the enum's own
   * static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
