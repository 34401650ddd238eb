/*
 * Lists the coverage states a tile mask reports for one tile: MISSING, PARTIAL and FULL, with
 * values 0, 1 and 2 from the SwigNext counter. swigToEnum maps a native integer back to a
 * constant; for example, 1 gives PACKAGE_TILE_STATUS_PARTIAL. Values outside 0 to 2 throw
 * IllegalArgumentException.
 */
package com.renvinor.packagemanager;

/**
 * Tile status.
 */
public enum PackageTileStatus {
  /**
   * The tile has no data.
   */
  PACKAGE_TILE_STATUS_MISSING,
  /**
   * The tile has partial data.
   */
  PACKAGE_TILE_STATUS_PARTIAL,
  /**
   * The tile has all data.
   */
  PACKAGE_TILE_STATUS_FULL;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * The direct index lookup is used only when the constant at that position carries the same
   * value; otherwise all constants are scanned.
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

  private static class SwigNext {
    static int next = 0;

    private SwigNext() {}
  }
}
