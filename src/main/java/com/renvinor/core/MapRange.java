/*
 * Wraps a native float interval with a min and a max. The wrapper holds the native address and an
 * ownership flag. Every getter and test is forwarded to MapRangeModuleJNI, and the results come
 * back as primitives.
 */
package com.renvinor.core;

public class MapRange {
  private long swigCPtr;
  protected boolean swigCMemOwn;

  /**
   * Wraps an existing address; cMemoryOwn decides whether delete frees it.
   */
  public MapRange(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }

  public static long getCPtr(MapRange obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }

  @Override
  protected void finalize() {
    delete();
  }

  /**
   * Owner-only free with the flag cleared first; the address is zeroed even for non-owning
   * wrappers.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        MapRangeModuleJNI.delete_MapRange(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    // False for null or non-MapRange arguments; the comparison itself is native.
    boolean equal = false;
    if (obj instanceof MapRange)
      equal = equalsInternal((MapRange)obj);
    return equal;
  }
  
  @Override
  public int hashCode() {
    return hashCodeInternal();
  }
  
  public MapRange() {
    this(MapRangeModuleJNI.new_MapRange__SWIG_0(), true);
  }

  /**
   * Both bounds are passed unchanged to the native constructor.
   */
  public MapRange(float min, float max) {
    this(MapRangeModuleJNI.new_MapRange__SWIG_1(min, max), true);
  }

  private boolean equalsInternal(MapRange range) {
    return MapRangeModuleJNI.MapRange_equalsInternal(swigCPtr, this, MapRange.getCPtr(range), range);
  }

  public float getMin() {
    return MapRangeModuleJNI.MapRange_getMin(swigCPtr, this);
  }

  public float getMax() {
    return MapRangeModuleJNI.MapRange_getMax(swigCPtr, this);
  }

  /**
   * The membership test is done natively on the stored min and max.
   */
  public boolean inRange(float value) {
    return MapRangeModuleJNI.MapRange_inRange(swigCPtr, this, value);
  }

  public float length() {
    return MapRangeModuleJNI.MapRange_length(swigCPtr, this);
  }

  private int hashCodeInternal() {
    return MapRangeModuleJNI.MapRange_hashCodeInternal(swigCPtr, this);
  }

  public String toString() {
    return MapRangeModuleJNI.MapRange_toString(swigCPtr, this);
  }
}
