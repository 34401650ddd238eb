/*
 * The MISSING, PARTIAL and FULL constants use the no-argument constructor and so take values 0, 1
 * and 2 from the counter in SwigNext. swigToEnum maps an int back to its constant.
 */
package com.rallevia.packagemanager;

public enum PackageTileStatus {

  PACKAGE_TILE_STATUS_MISSING,


  PACKAGE_TILE_STATUS_PARTIAL,


  PACKAGE_TILE_STATUS_FULL;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the value as an array index first, then scans all constants. For example, 2 indexes FULL
   * directly, while 5 matches nothing and throws IllegalArgumentException.
   */
  public static PackageTileStatus swigToEnum(int swigValue) {
    PackageTileStatus[] swigValues = PackageTileStatus.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (PackageTileStatus swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + PackageTileStatus.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private PackageTileStatus() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private PackageTileStatus(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private PackageTileStatus(PackageTileStatus swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Enum constructors cannot read the enum's own non-constant static fields, so the running
   * counter lives in this nested class.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
