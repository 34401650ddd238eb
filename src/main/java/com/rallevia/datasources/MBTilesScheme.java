/*
 * Maps the two MBTiles row schemes to integers passed across the native boundary, and swigToEnum
 * turns such an integer back into a constant.
 */
package com.rallevia.datasources;

public enum MBTilesScheme {
  MBTILES_SCHEME_TMS,
  MBTILES_SCHEME_XYZ
  ;

  public final int swigValue() {
    return swigValue;
  }

  /**
   * Tries the constant at index swigValue first, then scans every constant; with TMS=0 and XYZ=1,
   * 1 hits directly, while 5 fails both steps and throws.
   */
  public static MBTilesScheme swigToEnum(int swigValue) {
    MBTilesScheme[] swigValues = MBTilesScheme.class.getEnumConstants();
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (MBTilesScheme swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + MBTilesScheme.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private MBTilesScheme() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private MBTilesScheme(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private MBTilesScheme(MBTilesScheme swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * The counter lives in a nested class because enum constructors may not read the enum's own
   * static fields; no-argument constants number from 0.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
