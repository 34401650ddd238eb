/*
 * Wraps a native rectangle in screen coordinates, defined by min and max ScreenPos corners. Widths
 * and heights come back as floats, and corners and the center as new owning ScreenPos wrappers. As
 * in the other wrappers, the native address and ownership flag are shared by every method. The
 * address stays valid until delete clears it.
 */
package com.renvinor.core;

public class ScreenBounds {
  /**
   * Native address; zero after delete.
   */
  private long swigCPtr;
  /**
   * When true, delete frees the native rectangle.
   */
  protected boolean swigCMemOwn;
  
  public ScreenBounds(long cPtr, boolean cMemoryOwn) {
    swigCMemOwn = cMemoryOwn;
    swigCPtr = cPtr;
  }
  
  /**
   * Null becomes address 0 when passed to native calls.
   */
  public static long getCPtr(ScreenBounds obj) {
    return (obj == null) ? 0 : obj.swigCPtr;
  }
  
  @Override
  protected void finalize() {
    delete();
  }
  
  /**
   * Frees only while owning, and clears the flag first so a second delete or finalize skips the
   * free.
   */
  public synchronized void delete() {
    if (swigCPtr != 0) {
      if (swigCMemOwn) {
        swigCMemOwn = false;
        ScreenBoundsModuleJNI.delete_ScreenBounds(swigCPtr);
      }
      swigCPtr = 0;
    }
  }
  
  @Override
  public boolean equals(Object obj) {
    // Returns false for null or other types; otherwise the native comparison decides.
    boolean equal = false;
    if (obj instanceof ScreenBounds)
      equal = equalsInternal((ScreenBounds)obj);
    return equal;
  }

  @Override
  public int hashCode() {
    return hashCodeInternal();
  }

  public ScreenBounds() {
    this(ScreenBoundsModuleJNI.new_ScreenBounds__SWIG_0(), true);
  }

  /**
   * Passes both corner addresses, with their wrappers, to the native constructor.
   */
  public ScreenBounds(ScreenPos min, ScreenPos max) {
    this(ScreenBoundsModuleJNI.new_ScreenBounds__SWIG_1(ScreenPos.getCPtr(min), min, ScreenPos.getCPtr(max), max), true);
  }

  private boolean equalsInternal(ScreenBounds bounds) {
    return ScreenBoundsModuleJNI.ScreenBounds_equalsInternal(swigCPtr, this, ScreenBounds.getCPtr(bounds), bounds);
  }

  public ScreenPos getCenter() {
    // Each call returns a new owning ScreenPos, which the caller is responsible for.
    return new ScreenPos(ScreenBoundsModuleJNI.ScreenBounds_getCenter(swigCPtr, this), true);
  }

  /**
   * Width and height are computed natively and returned as floats.
   */
  public float getWidth() {
    return ScreenBoundsModuleJNI.ScreenBounds_getWidth(swigCPtr, this);
  }

  public float getHeight() {
    return ScreenBoundsModuleJNI.ScreenBounds_getHeight(swigCPtr, this);
  }

  public ScreenPos getMin() {
    return new ScreenPos(ScreenBoundsModuleJNI.ScreenBounds_getMin(swigCPtr, this), true);
  }

  public ScreenPos getMax() {
    return new ScreenPos(ScreenBoundsModuleJNI.ScreenBounds_getMax(swigCPtr, this), true);
  }

  public boolean contains(ScreenPos pos) {
    // Point containment; the next overload tests a whole rectangle.
    return ScreenBoundsModuleJNI.ScreenBounds_contains__SWIG_0(swigCPtr, this, ScreenPos.getCPtr(pos), pos);
  }

  public boolean contains(ScreenBounds bounds) {
    return ScreenBoundsModuleJNI.ScreenBounds_contains__SWIG_1(swigCPtr, this, ScreenBounds.getCPtr(bounds), bounds);
  }

  public boolean intersects(ScreenBounds bounds) {
    return ScreenBoundsModuleJNI.ScreenBounds_intersects(swigCPtr, this, ScreenBounds.getCPtr(bounds), bounds);
  }

  private int hashCodeInternal() {
    return ScreenBoundsModuleJNI.ScreenBounds_hashCodeInternal(swigCPtr, this);
  }

  public String toString() {
    return ScreenBoundsModuleJNI.ScreenBounds_toString(swigCPtr, this);
  }
}
