/*
 * Tile substitution policies, each carrying the integer exchanged with native code. The three
 * constants use the no-argument constructor, so their values are 0, 1 and 2 in declaration order.
 */
package com.rallevia.layers;

public enum TileSubstitutionPolicy {
  TILE_SUBSTITUTION_POLICY_ALL,
  TILE_SUBSTITUTION_POLICY_VISIBLE,
  TILE_SUBSTITUTION_POLICY_NONE;

  public final int swigValue() {
    return swigValue;
  }

  public static TileSubstitutionPolicy swigToEnum(int swigValue) {
    TileSubstitutionPolicy[] swigValues = TileSubstitutionPolicy.class.getEnumConstants();
    // Fast path when a value equals its index, e.g. 1 returns TILE_SUBSTITUTION_POLICY_VISIBLE;
    // otherwise a linear scan runs, then an exception is thrown.
    if (swigValue < swigValues.length && swigValue >= 0 && swigValues[swigValue].swigValue == swigValue)
      return swigValues[swigValue];
    for (TileSubstitutionPolicy swigEnum : swigValues)
      if (swigEnum.swigValue == swigValue)
        return swigEnum;
    throw new IllegalArgumentException("No enum " + TileSubstitutionPolicy.class + " with value " + swigValue);
  }

  @SuppressWarnings("unused")
  private TileSubstitutionPolicy() {
    this.swigValue = SwigNext.next++;
  }

  @SuppressWarnings("unused")
  private TileSubstitutionPolicy(int swigValue) {
    this.swigValue = swigValue;
    SwigNext.next = swigValue+1;
  }

  @SuppressWarnings("unused")
  private TileSubstitutionPolicy(TileSubstitutionPolicy swigEnum) {
    this.swigValue = swigEnum.swigValue;
    SwigNext.next = this.swigValue+1;
  }

  private final int swigValue;

  /**
   * Holds the running counter outside the enum, since enum constructors may not read the enum's
   * own non-constant static fields.
   */
  private static class SwigNext {
    private static int next = 0;
  }
}
